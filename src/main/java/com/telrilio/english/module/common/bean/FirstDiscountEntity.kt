/*
 * Response wrapper around one optional discount record whose fields are all nullable.
 */
package com.telrilio.english.module.common.bean

data class FirstDiscountEntity(val data: FirstDiscountInfo?)

data class FirstDiscountInfo(
        val is_buy: Boolean?,
        val is_overdue: Boolean?,
        val image_url: String?,
        val course_package_id: String?
)
