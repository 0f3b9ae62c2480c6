package com.telrilio.english.event

/**
 * 结束考试
 */
class FinishExamEvent
