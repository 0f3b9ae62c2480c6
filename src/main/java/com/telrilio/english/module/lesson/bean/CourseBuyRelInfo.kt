/*
 * Purchase relation data holding only an integer share indicator.
 */
package com.telrilio.english.module.lesson.bean

data class CourseBuyRelInfo(
    val is_share: Int
)
