/*
 * Describes one page by an int type, optional detail or exam data, and two answer flags that start
 * false and can change.
 */
package com.telrilio.english.module.word.bean

data class WordLearnPage(
        val wordPageType: Int,
        var wordDetailEntity: WordDetailEntity? = null,
        val wordExamEntity: WordExamEntity? = null,
        var hasAnswered: Boolean = false,
        var isAnswerRight: Boolean = false
)
