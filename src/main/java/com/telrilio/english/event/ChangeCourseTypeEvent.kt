package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType

/**
 * changeCourseType event
 */
class ChangeCourseTypeEvent(val courseType: CourseType )
