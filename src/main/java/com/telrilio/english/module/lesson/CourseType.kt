/*
 * Maps a numeric course id to a course kind with a display title.
 */
package com.telrilio.english.module.lesson

enum class CourseType(val id: Int, val title: String) {
    STANDARD(1, "爱秀课"),
    MORNING_READING(2, "专属课"),
    LISTEN(3, "听力形式课程"),

    UNKNOWN(0, "");

    companion object {
        fun parse(id: Int?): CourseType {
            return when {
                // Every id from 3 to 7 becomes LISTEN before the table lookup. A null id, or an id
                // that matches no entry, gives UNKNOWN.
                id in 3..7 -> {
                    LISTEN
                }
                else -> {
                    values().firstOrNull {
                        id?.run {
                            it.id == id
                        } ?: false
                    } ?: UNKNOWN
                }
            }

        }
    }
}
