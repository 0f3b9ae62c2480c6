/*
 * Pairs an activity ID with an invite code that may be null.
 */
package com.telrilio.english.module.word.bean

data class WordActivityParam(
    val activityId: Int,
    val inviteCode: String?
)
