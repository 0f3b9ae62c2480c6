/*
 * Page target with a nullable path and miniAppId and a non-null integer type.
 */
package com.telrilio.english.module.common.bean

data class PageInfo(val path: String?, val type: Int, val miniAppId: String?)
