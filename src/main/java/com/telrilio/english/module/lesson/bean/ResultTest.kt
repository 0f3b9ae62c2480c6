package com.telrilio.english.module.lesson.bean

import com.telrilio.english.module.user.bean.UserInfo

/**
 * 水平测试结果，testResultList 最新的在前
 */
data class ResultTest(
        val userInfo: UserInfo?,
        val levelTestInfo: LevelTestInfo?,
        val testResultList: List<TestResultList>?
)
