package com.telrilio.english.event

/**
 * 切换tab事件
 */
class OnChangeTabEvent
