/*
 * Pairs a course's timer value with a day string that getReal derives from that value.
 */
package com.telrilio.english.music

/**
 * 播放计时器 info
 */
data class TimeInfo(
        val courseId: Int,
        val day: String,
        val time: Long
) {
    constructor(courseId: Int, time: Long) : this(courseId, getReal(time), time)
}
