package com.telrilio.english.module.common.bean

/**
 * word_book_plan: comma list of the words-per-day choices, e.g. "10,20,30".
 */
data class WordsStudyPlanConfigInfo(val word_book_plan: String?)
