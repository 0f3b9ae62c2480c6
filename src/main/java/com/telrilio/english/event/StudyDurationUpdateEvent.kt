/*
 * Carries a single read-only CourseType and no other data or behaviour.
 */
package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType

class StudyDurationUpdateEvent(val courseType: CourseType)
