/*
 * Pairs one word's info with its list of answer choices, and either one may be null.
 */
package com.telrilio.english.module.word.bean

import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.listening.bean.CourseWordsInfo

import java.util.ArrayList

data class WordExamEntity(
        val wordsInfo: CourseWordsInfo?,
        val options: ArrayList<Answer>?
)
