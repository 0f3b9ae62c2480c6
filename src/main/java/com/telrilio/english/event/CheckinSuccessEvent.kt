package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType

/**
 * 通知已经加入课程
 */
class CheckinSuccessEvent(val courseType: CourseType)
