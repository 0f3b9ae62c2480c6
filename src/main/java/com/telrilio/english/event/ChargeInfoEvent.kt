package com.telrilio.english.event

import com.telrilio.english.module.lesson.bean.CheckCourseEntity

/**
 * 付费信息
 */
class ChargeInfoEvent(val checkCourseEntity: CheckCourseEntity)
