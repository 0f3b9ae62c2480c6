/*
 * Immutable record of course package id, course id, allot_class and nullable title.
 */
package com.telrilio.english.module.study.bean

data class GetGiftResult(
        val course_package_id: Int,
        val allot_class: Int,
        val course_id: Int,
        val course_title: String?
)
