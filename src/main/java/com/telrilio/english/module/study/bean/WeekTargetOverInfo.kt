package com.telrilio.english.module.study.bean

/**
 * Describe: 打卡实体类
 *
 */
data class WeekTargetOverInfo (
    val over_number: Int//预期剩余未完成课程
)
