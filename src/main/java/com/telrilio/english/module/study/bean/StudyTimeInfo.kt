/*
 * Holds a single Long times value.
 */
package com.telrilio.english.module.study.bean

data class StudyTimeInfo(val times:Long)
