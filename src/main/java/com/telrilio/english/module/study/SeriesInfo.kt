/*
 * Holds a series id, an optional title and an optional alias.
 */
package com.telrilio.english.module.study

data class SeriesInfo(
    val id: Int,
    val title: String?,
    val alias_name: String?
)
