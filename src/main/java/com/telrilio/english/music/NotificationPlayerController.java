/*
 * Builds the repeater's playback notification for PlayManager. On Android O and later it first
 * makes sure the low-importance channel exists. The title comes from the album's sort and title
 * when an album with info is set, and from the song's part otherwise. Previous, play/pause and
 * next actions send media-button broadcasts to RemoteControlReceiver, and tapping the body opens
 * PlayActivity.
 */
package com.telrilio.english.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.telrilio.english.R;

/**
 * 复读机通知栏：标题、上一首、播放/暂停、下一首，按钮通过 RemoteControlReceiver 交给 PlayManager
 */
public class NotificationPlayerController implements NotificationAgent {
    private static final String CHANNEL_ID = "repeater_player";

    @Override
    public NotificationCompat.Builder getBuilder(Context context, PlayManager pm, int state, Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The check lets every state change call this without re-creating the channel.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "复读机", NotificationManager.IMPORTANCE_LOW));
            }
        }
        String title = song.getPart();
        if (pm.mAlbum != null && pm.mAlbum.getAlbumInfo() != null) {
            title = pm.mAlbum.getAlbumInfo().getSort() + " - " + pm.mAlbum.getAlbumInfo().getTitle();
        }
        Intent open = new Intent(context, PlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the started state counts as playing. In that state the notification is ongoing and
        // the middle action reads pause; any other state shows play.
        boolean playing = state == PlayService.STATE_STARTED;
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_audio_play)
                .setContentTitle(title)
                .setContentText(song.getPart())
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags()))
                .addAction(0, "上一首", mediaButton(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                .addAction(0, playing ? "暂停" : "播放", mediaButton(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                .addAction(0, "下一首", mediaButton(context, KeyEvent.KEYCODE_MEDIA_NEXT));
    }

    private PendingIntent mediaButton(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(context, RemoteControlReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The key code doubles as the request code, so each of the three buttons gets its own
        // PendingIntent. With a shared request code, FLAG_UPDATE_CURRENT would overwrite one
        // intent's key-event extra.
        return PendingIntent.getBroadcast(context, keyCode, intent, flags());
    }

    private static int flags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    @Override
    public void afterNotify() {
    }
}
