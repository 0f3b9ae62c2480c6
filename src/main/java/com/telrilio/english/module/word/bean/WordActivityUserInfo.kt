/*
 * Gson reads the JSON key "bonus_pool" into bonusPoolAmount as a Double.
 */
package com.telrilio.english.module.word.bean

import com.google.gson.annotations.SerializedName

data class WordActivityUserInfo(
    @SerializedName("bonus_pool")
    val bonusPoolAmount: Double // 瓜分流水池
)
