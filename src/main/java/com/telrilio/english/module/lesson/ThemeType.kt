/*
 * Maps the integer theme codes to a title, with UNKNOWN as the fallback.
 */
package com.telrilio.english.module.lesson

enum class ThemeType(val title: String, val value: Int) {
    LEARNING("Learning", 1),
    GAME("Game", 2),
    UNKNOWN("", 0);

    companion object {
        /**
         * Returns UNKNOWN for null or an unmatched code, for example parse(7). parse(0) also
         * yields UNKNOWN, through its own value.
         */
        fun parse(value: Int?): ThemeType {
            var result: ThemeType? = null
            ThemeType.values().forEach {
                if (value != null && it.value == value) {
                    result = it
                    return@forEach
                }
            }
            return result ?: UNKNOWN
        }
    }
}
