package com.telrilio.english.module.study

/**
 * The weekday label of a check-in day; the server numbers the days of its week row 1 (Monday) to 7
 * (Sunday). Any other value gives an empty string.
 */
object WeekUtil {
    private val weeks = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    fun getWeekString(week: Int): String = weeks.getOrElse(week - 1) { "" }
}
