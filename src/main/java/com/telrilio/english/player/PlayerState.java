/*
 * Source-only int states that SimplePlayer.getPlayStatus derives from ExoPlayer's playback state
 * and playWhenReady, then passes to PlayerEventListener.onPlayerStateChanged.
 */
package com.telrilio.english.player;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PlayerState.IDLE, PlayerState.PLAYING, PlayerState.PAUSE, PlayerState.ENDED,PlayerState.BUFFERING})
@Retention(RetentionPolicy.SOURCE)
public @interface PlayerState {
    int IDLE = 0;
    int PLAYING = 1;
    int PAUSE = 2;
    int ENDED = 3;
    int BUFFERING = 4;
}
