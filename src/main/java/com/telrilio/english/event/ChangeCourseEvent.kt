/*
 * Pairs a CourseType with a CourseInfo; both are required, non-null and read-only.
 */
package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo

class ChangeCourseEvent(val courseType: CourseType, val courseInfo: CourseInfo)
