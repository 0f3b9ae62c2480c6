/*
 * Carries level and unit numbers and a status flag.
 */
package com.telrilio.english.module.study.bean

data class CourseCheckInfo(
    val level_num: Int,
    val unit_num: Int,
    val other_course_status: Boolean
)
