package com.telrilio.english.event

/**
 * 点击topic事件
 */
class OnClickTopicEvent
