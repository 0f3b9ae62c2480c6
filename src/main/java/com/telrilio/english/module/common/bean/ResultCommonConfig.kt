package com.telrilio.english.module.common.bean

import com.google.gson.annotations.SerializedName

/**
 * Sections of comm/config/get; the server echoes each section under the name asked for in fields.
 */
data class ResultCommonConfig(
        val globalConfigInfo: GlobalConfigInfo?,
        @SerializedName(value = "wordsStudyPlanConfigInfo", alternate = ["WordsStudyPlanConfigInfo"])
        val wordsStudyPlanConfigInfo: WordsStudyPlanConfigInfo?
)

/**
 * Daily study targets in seconds for the standard and the exclusive course.
 */
data class GlobalConfigInfo(val ishow_limit_time: Int?, val exclusive_limit_time: Int?)
