package com.telrilio.english.module.study.bean

/**
 * Wraps a single non-null WeekTargetOverInfo as its only field.
 */
data class ResultWeekTargetOver(
    val weekTargetOverInfo: WeekTargetOverInfo
)
