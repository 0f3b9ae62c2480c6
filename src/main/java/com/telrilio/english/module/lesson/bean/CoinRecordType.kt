/*
 * Lists the coin record reasons, each with a display title and an integer code.
 */
package com.telrilio.english.module.lesson.bean

enum class CoinRecordType(val title: String, val type: Int) {
    ANSWER_RIGHT("答题正确", 1),
    RECORD("主动录音", 2),
    WATCH_ORIGINAL_TEXT("查看原文", 3),
    UNKNOW("未知", 0),
    ;

    companion object {
        /**
         * Matches on code, so a null or unmatched code returns UNKNOW and never null.
         */
        fun parse(type: Int?): CoinRecordType {
            val founds = values().filter { it.type == type }
            return when {
                founds.isNullOrEmpty() -> {
                    UNKNOW
                }
                else -> {
                    founds.first()
                }
            }
        }
    }

}
