/*
 * Receives what the player reports: each state change with its song, the prepared list, the new
 * rule, every countdown tick and the final shutdown.
 */
package com.telrilio.english.music

interface PlayerCallback {

    /**
     * 播放器状态变化通知
     */
    fun onPlayStateChanged(state: Int, song: Song)

    /**
     * 当播放列表准备好时回调
     */
    fun onPlayListPrepared(songs: List<Song>)

    /**
     * 播放模式变化通知
     */
    fun onPlayRuleChanged(rule: Rule)

    /**
     * 定时关闭时间变化通知
     */
    fun onCountdown(millisecond: Long)

    /**
     * 定时关闭回调
     */
    fun onShutdown()
}
