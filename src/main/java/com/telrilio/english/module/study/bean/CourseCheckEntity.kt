package com.telrilio.english.module.study.bean

/**
 * @property courseCheckBtnInfo CourseCheckInfo?
 */
data class CourseCheckEntity(
    val courseCheckBtnInfo: CourseCheckInfo?
)
