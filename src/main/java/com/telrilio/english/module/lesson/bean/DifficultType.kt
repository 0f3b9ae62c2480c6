/*
 * Pairs each numeric question-type code with a display title, and code 0 is UNKNOWN.
 */
package com.telrilio.english.module.lesson.bean

enum class DifficultType(val type: Int, val title: String) {
    VOICE_REPEAT(1,"句子复述"),
    VOICE_READ(2,"口语发音"),
    CHOICE_AUDIO(3,"听力选择"),
    UNKNOWN(0,"未知题型"),
    CHOICE_BLANK(4,"选择填空");
}
