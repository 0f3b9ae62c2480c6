/*
 * Holds a school's numeric id and a title that may be null.
 */
package com.telrilio.english.module.word.bean

data class School(val id: Int, val title: String?)
