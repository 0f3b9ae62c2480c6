package com.telrilio.english.module.lesson.bean

/**
 * 单词拼写填空对象 包括
 * 听音频
 * 题干
 * 它的答案 数组
 */
data class SpellFillBlankQuestion(
        val question: String? = null,
        var audioPath: String? = null,
        var wordList: ArrayList<Word>? = null
)
