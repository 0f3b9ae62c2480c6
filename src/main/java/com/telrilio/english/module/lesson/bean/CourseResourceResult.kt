/*
 * Wraps a CourseResourceInfo that may be absent, so callers must check for null.
 */
package com.telrilio.english.module.lesson.bean

data class CourseResourceResult(val courseResourceInfo : CourseResourceInfo?)
