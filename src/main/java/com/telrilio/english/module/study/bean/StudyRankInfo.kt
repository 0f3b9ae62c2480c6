/*
 * Immutable holder for one Long time value.
 */
package com.telrilio.english.module.study.bean

data class StudyRankInfo(val time:Long)
