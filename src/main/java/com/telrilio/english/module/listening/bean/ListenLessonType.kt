/*
 * Maps the integer codes of listening exercise kinds to named constants with display titles. parse
 * returns UNKNOW for a null or unmatched code, so it never returns null.
 */
package com.telrilio.english.module.listening.bean

enum class ListenLessonType(val type: Int, val title: String) {
    LEARN_WORD(1, "单词识记"),
    LISTEN_CHOICE(2, "听音选词"),
    FILL_BLANK(3, "选词填空"),
    REAL_EXAM(4, "真题演练"),
    UNKNOW(0, "未知");

    companion object {
        fun parse(type: Int?): ListenLessonType {
            val lessonType = values().find {
                val lessonType = it.type
                type != null && lessonType == type
            }
            return lessonType ?: UNKNOW
        }
    }
}
