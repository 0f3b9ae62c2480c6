/*
 * A plain holder for a study plan's word and day values, both Long.
 */
package com.telrilio.english.module.word.bean

data class LearnWordPlan(
    val word: Long,
    val day: Long
)
