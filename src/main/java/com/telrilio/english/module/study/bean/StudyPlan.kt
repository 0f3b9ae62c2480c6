/*
 * Maps numeric plan ids to study plans with display text.
 */
package com.telrilio.english.module.study.bean

enum class StudyPlan constructor(val id: Int, val text: String) {
    SEVEN_DAY(1, "每天20分钟，一周7天"),
    FIVE_DAY(2, "每天20分钟，一周5天"),
    THREE_DAY(3, "每天20分钟，一周3天"),

    UNKNOWN(0, "未知")

    ;
    companion object {
        /**
         * A null or unmatched id, such as 9, falls back to UNKNOWN.
         */
        fun parse(id: Int?) = values().firstOrNull {
            it.id == id
        } ?: UNKNOWN
    }
}
