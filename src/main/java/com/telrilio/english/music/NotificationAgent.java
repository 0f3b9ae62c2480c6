/*
 * Builds the playback notification for a player state and song, with an after-display hook.
 */
package com.telrilio.english.music;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface NotificationAgent {
    NotificationCompat.Builder getBuilder(Context context, PlayManager pm, int state, Song song);

    // 在通知展示之后调用
    void afterNotify();
}
