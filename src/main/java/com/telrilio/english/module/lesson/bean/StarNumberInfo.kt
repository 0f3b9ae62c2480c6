/*
 * Data class holding two Ints, number and all_number, without Parcelable support.
 */
package com.telrilio.english.module.lesson.bean

data class StarNumberInfo
constructor(
        val number: Int,
        val all_number: Int
)
