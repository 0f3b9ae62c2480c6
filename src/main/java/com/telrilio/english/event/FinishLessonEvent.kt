package com.telrilio.english.event

/**
 * 完成课程
 */
class FinishLessonEvent
