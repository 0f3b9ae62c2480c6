/*
 * Holds one cache category's id, display title and size in bytes.
 */
package com.telrilio.english.module.setting

data class CacheInfo(val cacheType: Int, val title: String, val cacheSize: Long)
