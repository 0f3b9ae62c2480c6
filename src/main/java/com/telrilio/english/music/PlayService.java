/*
 * A bound service that plays one media URL at a time through ExoPlayer and reports a simplified
 * playback state to a single listener. A client binds, gets the service through PlayBinder,
 * registers a PlayStateChangeListener and then calls startPlayer. setupPlayer builds the player
 * and a cache-backed data source when none exists, prepares a progressive source for the URL and
 * asks it to play. The player's callbacks turn ExoPlayer states into the STATE_* values kept in
 * mState. Pause, resume, stop and seek act only when mState is STARTED or PAUSED, and onDestroy
 * tells the listener about shutdown before releasing the player.
 */
package com.telrilio.english.music;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jiongbull.jlog.JLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Play service using ExoPlayer
 */
public class PlayService extends Service {
    private static final String TAG = PlayService.class.getSimpleName();
    /**
     * Source for the most recent URL, replaced on every setupPlayer call.
     */
    MediaSource mediaSource;
    /**
     * Built together with the player and reused for every later URL: cached bytes come from
     * VideoCache.getInstance(), and anything else is fetched through the DefaultDataSourceFactory
     * upstream.
     */
    CacheDataSourceFactory mCacheDataSourceFactory;
    /**
     * Limits int parameters and returns to the constants below; SOURCE retention means only the
     * compiler and lint see it.
     */
    @IntDef({STATE_ERROR, STATE_IDLE, STATE_INITIALIZED, STATE_PREPARING, STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_STOPPED, STATE_COMPLETED, STATE_RELEASED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    public static final int STATE_ERROR = -1;//错误
    public static final int STATE_IDLE = 0;//空闲
    public static final int STATE_INITIALIZED = 1;//初始化完成
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;//准备就绪
    /**
     * Set only when ExoPlayer reports READY with playWhenReady true; isStarted checks for it.
     */
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;//暂停
    public static final int STATE_STOPPED = 6;//停止
    public static final int STATE_COMPLETED = 7;//播放完成
    public static final int STATE_RELEASED = 8;//释放

    /**
     * 播放状态
     */
    private int mState = STATE_IDLE;
    /**
     * 播放器
     */
    private SimpleExoPlayer mPlayer = null;
    /**
     * binder
     */
    private PlayBinder mBinder = null;
    /**
     * listener
     */
    private PlayStateChangeListener mStateListener;

    public PlayService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and returned to every later one, so all clients reach the same
        // service instance.
        if (mBinder == null) {
            mBinder = new PlayBinder();
        }
        Log.v(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand flags=" + flags + " startId=" + startId);
        // START_STICKY asks the system to recreate the service if it is killed; the start intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // onShutdown runs before releasePlayer, so a listener that is still registered also
        // receives STATE_RELEASED if a player existed.
        if (mStateListener != null)
            mStateListener.onShutdown();
        releasePlayer();
        super.onDestroy();
        // Drops foreground status along with its notification, then cancels every notification
        // this app has posted.
        stopForeground(true);
        NotificationManagerCompat.from(this).cancelAll();
        Log.v(TAG, "onDestroy");
    }

    private void setPlayerState(@State int state) {
        // Only real changes reach the listener: setting the current state again does nothing.
        if (mState != state) {
            mState = state;
            if (mStateListener != null) {
                mStateListener.onStateChanged(mState);
            }
        }
    }

    private void ensurePlayer() {
        // Only resets the state to IDLE (notifying the listener if it differed); the player itself
        // is created in setupPlayer.
        setPlayerState(STATE_IDLE);
    }

    public void startPlayer(String url) {
        // isEmpty covers both null and "", and in that case the player is left untouched.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "地址为空", Toast.LENGTH_SHORT).show();
        } else {
            ensurePlayer();
            setupPlayer(url);
        }
    }


    private void doStartPlayer() {
        // Does not change mState; once the player is READY, the listener below moves the state to
        // STARTED.
        mPlayer.setPlayWhenReady(true);

    }

    public void changeplayerSpeed(float speed) {
        if (mPlayer != null) {
            // Ignored until a player exists; for example, 1.5f plays at one and a half times
            // normal speed.
            mPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    public void resumePlayer() {
        if (isPaused()) {
            doStartPlayer();
        }
    }

    public void pausePlayer() {
        if (isStarted()) {
            // Only clears playWhenReady; the READY callback with playWhenReady false is what sets
            // PAUSED.
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void stopPlayer() {
        if (isStarted() || isPaused()) {
            mPlayer.stop();
            setPlayerState(STATE_STOPPED);
        }
    }

    public void releasePlayer() {
        Log.v(TAG, "releasePlayer");
        // A repeated call finds mPlayer null and sends no state change, and the next startPlayer
        // then builds a fresh player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            setPlayerState(STATE_RELEASED);
        }
    }

    public boolean isStarted() {
        return mState == STATE_STARTED;
    }

    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    @State
    public int getState() {
        return mState;
    }

    /**
     * 获得当前的时长
     */
    public int getPosition() {
        // Returns 0 when no player exists; the millisecond position is narrowed to int.
        if (mPlayer == null) {
            return 0;
        }
        try {
            return (int) mPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获得总时长
     */
    public int getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        try {
            long duration = mPlayer.getDuration();
            // ExoPlayer reports TIME_UNSET while the length is still unknown, for example before
            // preparation finishes, and that becomes 0 here.
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 跳到指定时间
     */
    public void seekTo(int msec) {
        // Seeks in any other state, including COMPLETED, are ignored.
        if (isStarted() || isPaused()) {
            mPlayer.seekTo(msec);
        }
    }

    public void setPlayStateChangeListener(PlayStateChangeListener listener) {
        // Only one listener is kept: a new one replaces the old, and null stops notifications.
        mStateListener = listener;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Returns the owning service so that in-process clients can call its methods directly.
     */
    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * onStateChanged receives STATE_* values through setPlayerState; onShutdown is called from
     * onDestroy.
     */
    public interface PlayStateChangeListener {
        void onStateChanged(int state);

        void onShutdown();
    }

    public void setupPlayer(String url) {
        // The player, its cache factory and its listener are created once per player lifetime;
        // after releasePlayer sets mPlayer to null, the next call builds all three again.
        if (mPlayer == null) {
            mPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
            mCacheDataSourceFactory = new CacheDataSourceFactory(VideoCache.getInstance(),
                    new DefaultDataSourceFactory(PlayService.this, Util.getUserAgent(PlayService.this, "ishowrepeter")));
            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    JLog.e("ExoPlayer", "onTimelineChanged-->>timeline = " + timeline);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    JLog.e("ExoPlayer", "onTracksChanged-->>trackGroups = " + trackGroups);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    JLog.e("ExoPlayer", "onLoadingChanged-->>isLoading = " + isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    JLog.e("ExoPlayer", "onPlayerStateChanged-->> playWhenReady:" + playWhenReady
                            + ",playbackState:" + getStateString(playbackState));
                    // IDLE maps to STATE_IDLE, READY maps to STARTED or PAUSED depending on
                    // playWhenReady, and ENDED maps to COMPLETED; BUFFERING leaves mState
                    // unchanged.
                    if (playbackState == Player.STATE_IDLE){
                        setPlayerState(STATE_IDLE);
                    } else if (playbackState == Player.STATE_READY) {
                        if (playWhenReady) {
                            // Both calls fire because mState differs each time, so after a resume
                            // the listener sees PAUSED → PREPARED → STARTED.
                            setPlayerState(STATE_PREPARED);
                            setPlayerState(STATE_STARTED);
                        } else {
                            setPlayerState(STATE_PAUSED);
                        }
                    }else if(playbackState == Player.STATE_ENDED){
                        setPlayerState(STATE_COMPLETED);
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    JLog.e("ExoPlayer", "onRepeatModeChanged-->>repeatMode:" + repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    JLog.e("ExoPlayer", "onShuffleModeEnabledChanged-->>shuffleModeEnabled:" + shuffleModeEnabled);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    JLog.e("ExoPlayer", "onPlayerError-->>error:" + error);
                    setPlayerState(STATE_ERROR);
                    // stop(true) also drops the prepared source, so playback resumes only through
                    // a new startPlayer call.
                    mPlayer.stop(true);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    JLog.e("ExoPlayer", "onPositionDiscontinuity-->>reason:" + reason);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    JLog.e("ExoPlayer", "onPlaybackParametersChanged-->>playbackParameters = " + playbackParameters);
                }

                @Override
                public void onSeekProcessed() {
                    JLog.e("ExoPlayer", "onSeekProcessed");
                }
            });
        }

        // prepare replaces whatever source was loaded before, so starting a new URL discards the
        // previous one.
        mediaSource = new ProgressiveMediaSource.Factory(mCacheDataSourceFactory)
                .createMediaSource(Uri.parse(url));
        mPlayer.prepare(mediaSource);
        // Set right after prepare; the READY, ENDED or error callbacks move the state on from
        // here.
        setPlayerState(STATE_INITIALIZED);
        doStartPlayer();
    }

    /**
     * Used only for log text; an unrecognised value produces an empty string.
     */
    private String getStateString(int playbackState) {

        String stateString = "";
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "Player.STATE_IDLE";
                break;
            case Player.STATE_BUFFERING:
                stateString = "Player.STATE_BUFFERING";
                break;
            case Player.STATE_READY:
                stateString = "Player.STATE_READY";
                break;
            case Player.STATE_ENDED:
                stateString = "Player.STATE_ENDED";
                break;
        }
        return stateString;
    }
}
