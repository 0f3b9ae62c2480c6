package com.telrilio.english.player;

/**
 * Playback errors and state changes from SimplePlayer, with the state given as a PlayerState
 * value.
 */
public interface PlayerEventListener {
    /**
     * 播放出错
     */
    void onPlayerError(Exception e);

    /**
     * 播放状态改变
     *
     * @param state 播放状态
     * @see PlayerState
     */
    void onPlayerStateChanged(@PlayerState int state);
}
