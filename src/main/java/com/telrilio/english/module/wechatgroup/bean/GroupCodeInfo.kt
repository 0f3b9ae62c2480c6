/*
 * Data holder for one group-code record: the code, its owner, course package, order and use state.
 */
package com.telrilio.english.module.wechatgroup.bean

data class GroupCodeInfo(
        val id: Int,
        val user_id: Int,
        val code: String,
        val create_time: Long,
        val is_use: Int,
        val use_time: Long,
        val course_package_id: Int,
        val order_id: Int)
