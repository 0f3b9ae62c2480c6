package com.telrilio.english.module.lesson.question.fillblank

/**
 * 一个空的作答：填入的文字和是否正确
 */
data class FillBlankAnswer(val text: String?, val isCorrect: Boolean)
