package com.telrilio.english.module.study.bean

/**
 * Holds an id, an optional title and a words_num count.
 */
data class SchoolRankInfo(
    val id: Int,
    val title: String?,
    val words_num: Int
)
