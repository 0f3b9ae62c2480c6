/*
 * Pairs a DifficultType with an optional list of LessonPagePacket items, which is null by default.
 */
package com.telrilio.english.module.lesson.bean

class Difficult(val difficultType: DifficultType,
                val difficultSentenceList: List<LessonPagePacket>? = null)
