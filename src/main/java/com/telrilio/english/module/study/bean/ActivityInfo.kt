/*
 * Holds an activity's id, title, photo and type; the title and photo may be null.
 */
package com.telrilio.english.module.study.bean

data class ActivityInfo(
    val id: Int,

    val title: String?,

    val photo: String?,

    val type: Int
)
