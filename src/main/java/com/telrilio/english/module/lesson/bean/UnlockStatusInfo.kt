package com.telrilio.english.module.lesson.bean

/**
 * 解锁某一个等级以后
 */

data class UnlockStatusInfo(val status: Int)
