package com.telrilio.english.module.repeater.bean

/**
 * 复读机级别列表
 */
data class RepeaterMenuList(val lists: List<RepeaterMenuEntity>?)
