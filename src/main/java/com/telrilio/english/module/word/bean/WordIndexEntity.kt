/*
 * Groups five nullable parts: Gson reads the JSON key bookprogress into bookProgress, and only
 * todayStudyInfo can be reassigned.
 */
package com.telrilio.english.module.word.bean

import com.google.gson.annotations.SerializedName

data class WordIndexEntity(
        val tipsInfo: TipsInfo?,
        val wordbookInfo: WordbookInfo?,
        var todayStudyInfo: TodayStudyInfo?,
        @SerializedName("bookprogress") val bookProgress: WordBookProgress?,
        val finishPlanInfo: FinishPlanInfo?
)
