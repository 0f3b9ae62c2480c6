/*
 * Mutable plan settings in which only level and to_level are nullable.
 */
package com.telrilio.english.module.study.bean

data class StudyPlanInfo(
        var level: Int?,
        var to_level: Int?,
        var plan: Int,
        var remind_time: Long,
        var is_remind: Int
)
