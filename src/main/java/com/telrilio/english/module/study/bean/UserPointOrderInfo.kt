package com.telrilio.english.module.study.bean

/**
 * Describe: 积分历史记录实体类
 *
 */
data class UserPointOrderInfo(
        val user_id: Int,
        val point: Int,
        val series_id: Int,
        val create_time: Int)//获取积分的时间
