/*
 * Gson fills this activity data; only standardsDay reads a JSON key that differs from its name,
 * "standards_day".
 */
package com.telrilio.english.module.word.bean

import com.google.gson.annotations.SerializedName

data class WordActivityInfo(
    val id: Int, // 学习方案活动ID
    val periods: Int, // 活动期数
    val status: Int, // 活动状态
    @SerializedName("standards_day")
    val standardsDay: Int, // 达标天数
    val cover: String? // 活动图片(url)
)
