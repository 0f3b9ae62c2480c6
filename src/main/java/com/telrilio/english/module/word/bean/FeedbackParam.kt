/*
 * Pairs an error reason code with an error type code.
 */
package com.telrilio.english.module.word.bean

data class FeedbackParam(val errorReason: Int, val errorType: Int)
