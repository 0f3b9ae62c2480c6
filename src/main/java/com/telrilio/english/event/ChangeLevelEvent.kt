package com.telrilio.english.event

/**
 * 改变level
 */
class ChangeLevelEvent(val level: Int)
