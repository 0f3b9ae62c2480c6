package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType

/**
 * 从排行榜页退出
 */
class ReturnFromRankEvent(val courseType: CourseType)
