/*
 * Declares no handlers and relies on the interface's default methods for every event.
 */
package com.telrilio.english.player;

import com.google.android.exoplayer2.Player;

class SimpleExoPlayerEventListener implements Player.EventListener {
}
