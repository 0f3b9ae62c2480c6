package com.telrilio.english.module.repeater.bean

import com.telrilio.english.music.Album

/**
 * 复读机专辑列表
 */
data class RepeaterUnitList(val lists: List<Album>?)
