/*
 * Course time-check result in which only flag decides the two state checks.
 */
package com.telrilio.english.module.lesson.bean

data class CheckCourseTimeInfo(
    val msg: String,
    val flag: Int,
    val over_time: Long,
    val current_time: Long
) {

    /**
     * Any flag other than 2 or 3 makes both checks return false.
     */
    fun needRemain(): Boolean {
        return flag == 2
    }

    fun isExpire(): Boolean {
        return flag == 3
    }
}
