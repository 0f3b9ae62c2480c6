/*
 * Maps integer gender codes to labelled values, falling back to UNKNOW for null or unmatched
 * codes.
 */
package com.telrilio.english.module.user

enum class Gender(val displayName: String, val value: Int){
    MAN("男", 1),
    WOMAN("女", 2),
    UNKNOW("", 0);

    companion object {
        fun parse(value: Int?): Gender =
                values().firstOrNull { it.value == value } ?: UNKNOW
    }
}
