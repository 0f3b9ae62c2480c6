package com.telrilio.english.module.user.bean

import com.google.gson.annotations.SerializedName

/**
 * Result of user/user/dataget. Only the sections named in the request's fields are filled.
 */
data class ResultStudyData(
    @SerializedName("DocardInfo")
    val docardInfo: DocardInfo?,
    val currentWeekDocardInfo: CurrentWeekDocardInfo?,
    val weekTargetInfo: WeekTargetInfo?
) {
    /**
     * study_time is today's study time in seconds.
     */
    data class DocardInfo(val study_time: Long)

    /**
     * Check-in days of the current week, and whether its reward points were received.
     */
    data class CurrentWeekDocardInfo(val docard_day: Int, val is_recive_point: Boolean?)
}
