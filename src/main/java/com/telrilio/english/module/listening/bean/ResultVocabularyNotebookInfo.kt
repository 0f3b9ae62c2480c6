/*
 * Pairs a notebook entry with its course word; either may be null.
 */
package com.telrilio.english.module.listening.bean

data class ResultVocabularyNotebookInfo(
    val vocabularyNotebookInfo: VocabularyNotebookInfo?,
    val courseWordsInfo: CourseWordsInfo?
)
