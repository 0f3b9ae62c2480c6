/*
 * Carries one read-only CourseType, which must be supplied at construction.
 */
package com.telrilio.english.event

import com.telrilio.english.module.lesson.CourseType

class UpdateTopicEvent(val courseType: CourseType)
