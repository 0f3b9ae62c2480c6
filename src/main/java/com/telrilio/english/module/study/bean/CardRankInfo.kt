package com.telrilio.english.module.study.bean

/**
 * 打卡的排行榜
 */
data class CardRankInfo(
    val days: Long
)
