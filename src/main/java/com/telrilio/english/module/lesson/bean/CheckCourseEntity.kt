/*
 * Gson reads the wrapped time-check result from the JSON key "CheckCourseTimeInfo".
 */
package com.telrilio.english.module.lesson.bean

import com.google.gson.annotations.SerializedName

data class CheckCourseEntity(
    @SerializedName("CheckCourseTimeInfo")
    val checkCourseTimeInfo: CheckCourseTimeInfo
)
