/*
 * Wraps one non-null AppInitInfo value under the property appInitInfo.
 */
package com.telrilio.english.module.common.bean

data class ResultAppUpdateInfo(val appInitInfo: AppInitInfo)
