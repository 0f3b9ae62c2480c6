/*
 * Wraps optional study time info, and studyInfo may be null.
 */
package com.telrilio.english.module.study.bean

data class StudyTimeEntity(val studyInfo: StudyTimeInfo?)
