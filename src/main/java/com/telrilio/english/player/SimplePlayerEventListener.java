/*
 * No-op PlayerEventListener, so callers can override only the error or state callback they need.
 */
package com.telrilio.english.player;

public class SimplePlayerEventListener implements PlayerEventListener {
    @Override
    public void onPlayerError(Exception e) {

    }

    @Override
    public void onPlayerStateChanged(int state) {

    }
}
