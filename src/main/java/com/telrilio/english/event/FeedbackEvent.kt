package com.telrilio.english.event

/**
 * 提交反馈成功
 */
class FeedbackEvent
