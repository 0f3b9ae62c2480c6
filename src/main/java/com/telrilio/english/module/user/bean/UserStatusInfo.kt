/*
 * Gson fills these three status flags from the JSON keys given in SerializedName, not from the
 * property names.
 */
package com.telrilio.english.module.user.bean

import com.google.gson.annotations.SerializedName

data class UserStatusInfo(
    @SerializedName("all_course_complete_status")
    val isFinishAllCourse: Boolean,
    @SerializedName("user_buy_status")
    val hasBuyCourse: Boolean,
    @SerializedName("user_share_status")
    val hasShared: Boolean
)
