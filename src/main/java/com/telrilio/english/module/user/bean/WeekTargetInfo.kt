/*
 * Wraps a single Int weekly goal, counted in days, as plain data.
 */
package com.telrilio.english.module.user.bean

data class WeekTargetInfo(
    val week_target_day: Int /*周目标天数*/
)
