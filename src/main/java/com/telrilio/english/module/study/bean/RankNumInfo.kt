/*
 * Holds one ranking entry's position number in the sort field.
 */
package com.telrilio.english.module.study.bean

data class RankNumInfo(
        val sort: Int
)
