/*
 * Holds a Qiniu upload token and its domain, both declared as non-null strings.
 */
package com.telrilio.english.module.common.bean

data class QiniuUploadTokenInfo(
        val token: String,
        val domain: String
)
