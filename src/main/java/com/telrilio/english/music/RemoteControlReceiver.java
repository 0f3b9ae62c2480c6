/*
 * Turns media-button broadcasts into calls on the shared PlayManager. It takes the KeyEvent from
 * the intent extras and returns early when there are no extras, no event, or the action is not
 * key-up. Previous, next, stop and play/pause map to PlayManager methods; other keys are ignored.
 */
package com.telrilio.english.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
    private static final String TAG = RemoteControlReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive " + intent.getAction() + " " + intent.toString());
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }

        KeyEvent keyEvent = (KeyEvent) bundle.getParcelable(Intent.EXTRA_KEY_EVENT);
        if (null == keyEvent) {
            return;
        }

        // One press delivers both a down and an up event, so acting only on up handles each press
        // once.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayManager.getInstance(context).previous();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayManager.getInstance(context).next();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                Log.v(TAG, "KeyEvent.KEYCODE_MEDIA_STOP");
                // Stop is handled as a pause followed by a release.
                PlayManager.getInstance(context).pause();
                PlayManager.getInstance(context).release();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                PlayManager.getInstance(context).dispatch();
                break;
        }
    }
}
