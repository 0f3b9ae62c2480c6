package com.telrilio.english.module.lesson.bean

/**
 * 水平测试统计
 */
data class LevelTestInfo(
        val scheme_number: Int?,//定制学习方案的人数
        val test_number: Int?//已测次数
)
