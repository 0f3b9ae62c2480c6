package com.telrilio.english.module.study

import com.telrilio.english.module.calender.CalenderHelper

/**
 * The weekday label of a check-in day; week uses Calendar.DAY_OF_WEEK numbering (1 = Sunday).
 */
object WeekUtil {
    fun getWeekString(week: Int): String = CalenderHelper.getWeekString(week)
}
