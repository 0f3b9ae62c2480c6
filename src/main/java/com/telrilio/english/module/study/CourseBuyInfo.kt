/*
 * Holds one purchase record linking a user, a course and an order.
 */
package com.telrilio.english.module.study

data class CourseBuyInfo(
    val id: Int,
    val user_id: Int,
    val course_id: Int,
    val order_id: Int
)
