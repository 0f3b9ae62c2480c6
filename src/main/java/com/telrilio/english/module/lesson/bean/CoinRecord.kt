/*
 * Pairs an integer record type code with a coin count, num.
 */
package com.telrilio.english.module.lesson.bean

data class CoinRecord(
    val coinRecordType: Int,
    val num: Int
)
