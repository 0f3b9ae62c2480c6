/*
 * Lists the ranking categories, each with a display title and a numeric value, and maps a value
 * back to its category.
 */
package com.telrilio.english.module.study

enum class RankType(val title: String, val value: Int) {
    TODAY("今日时长", 1),
    TOTAL_DAY("打卡天数", 2),
    TOTAL_TIME("累计时长", 3),
    SCHOOL_WORD("王者高校榜", 4),
    UNKNOWN("未知", 0);

    companion object {
        /**
         * Checks every constant and keeps the last one whose value equals id; a null or unmatched
         * id, such as 7, returns UNKNOWN.
         */
        fun parse(id: Int?): RankType {
            var rankType: RankType? = null
            RankType.values().forEach {
                if (it.value == id) {
                    rankType = it
                }
            }
            return rankType ?: UNKNOWN
        }
    }
}
