/*
 * Maps numeric status ids to enum constants; parse returns UNKNOWN for a null or unmatched id,
 * such as 5.
 */
package com.telrilio.english.module.word

enum class WordbookStatus(val id: Int, val displayName: String) {

    JOIN_STUDY(1, "已加入"),
    FINISHED(2, "已完成"),
    UNKNOWN(0, "未知");

    companion object {
        fun parse(id: Int?): WordbookStatus {
            return values().find { id != null && it.id == id } ?: UNKNOWN
        }
    }
}
