/*
 * Maps integer tab ids to word-list tabs with titles; parse returns UNKNOWN for null or unmatched
 * ids.
 */
package com.telrilio.english.module.word

enum class WordTab(val id: Int, val title: String) {
    ALL(1, "全部单词"),
    HAS_LEARN(2, "已学习"),
    HOLD(3, "已掌握"),
    UNKNOWN(0, "");


    companion object {
        fun parse(id: Int?): WordTab {
            WordTab.values().forEach {
                if (id != null && it.id == id) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
