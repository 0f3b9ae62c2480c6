/*
 * Pairs a WordbookGroup with a list of WordbookEntity, and either of them may be null.
 */
package com.telrilio.english.module.word.bean

data class WordbookGroupEntity(
        val wordbookGroup: WordbookGroup?,
        val list: ArrayList<WordbookEntity>?
)
