/*
 * Pairs the activity info with the user's activity info; either may be null.
 */
package com.telrilio.english.module.word.bean

data class WordActivity(
    val wordplanActivityInfo: WordActivityInfo?,
    val activityUserInfo: WordActivityUserInfo?
)
