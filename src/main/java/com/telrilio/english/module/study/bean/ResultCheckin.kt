/*
 * Check-in result holding the card details and the numeric docard_id.
 */
package com.telrilio.english.module.study.bean

data class ResultCheckin(
        val docardInfo: DocardInfo,
        val docard_id: Int
)
