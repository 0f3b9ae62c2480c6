/*
 * Gives these PlayerCallback methods empty default bodies, so implementers override only the
 * events they need.
 */
package com.telrilio.english.music

interface SimplePlayerCallBack : PlayerCallback {
    override fun onPlayStateChanged(state: Int, song: Song) {}
    override fun onPlayListPrepared(songs: List<Song>) {}
    override fun onShutdown() {}
    override fun onCountdown(millisecond: Long) {}
    override fun onPlayRuleChanged(rule: Rule) {}
}
