/*
 * Drives repeater playback on top of PlayService as a process-wide singleton. dispatch records the
 * current song. If the service is not bound yet, the song waits in mPendingSong while the service
 * is started and bound, and it plays once the connection arrives. PlayService reports states back
 * through onStateChanged, which starts or stops the progress ticker, study-time tracking and the
 * notification, informs callbacks, and on completion asks the current Rule for the next song. The
 * progress ticker, the shutdown countdown and the auto-next all run on one main-looper Handler.
 */
package com.telrilio.english.music;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 复读机播放管理：绑定 PlayService，管理播放列表、播放规则、AB 复读、倍速、定时关闭、通知栏和学习时长
 */
public class PlayManager implements PlayService.PlayStateChangeListener {
    private static final int NOTIFICATION_ID = 1001;
    private static final long PROGRESS_INTERVAL = 500;
    private static final long COUNTDOWN_INTERVAL = 1000;
    /**
     * 与 R.array.speed_types 的顺序一致
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private static volatile PlayManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayService mService;
    /**
     * This flag is true from bindService until the connection callback, so several dispatch calls
     * before binding finishes start only one bind.
     */
    private boolean mBinding;
    /**
     * 服务绑定前要播放的歌曲
     */
    private Song mPendingSong;

    public Album mAlbum;
    private List<Song> mSongs = new ArrayList<>();
    private Song mCurrentSong;
    private Rule mRule = Rulers.RULER_LIST_LOOP;
    /**
     * This helper is recreated with 0 whenever a song is dispatched or the player is released, so
     * A and B points never carry over to another song.
     */
    private CutABHelper mCutHelper = new CutABHelper(0);
    private float mPlaySpeed = 1.0f;
    private long mCountdownTime;
    /**
     * 正在计学习时长的课程 id，未开始计时为 null（start 与 stop 成对调用）
     */
    private Integer mDurationCourseId;
    private NotificationAgent mNotificationAgent;

    private final List<PlayerCallback> mCallbacks = new ArrayList<>();
    private final List<ProgressCallback> mProgressCallbacks = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mBinding = false;
            mService = ((PlayService.PlayBinder) binder).getService();
            mService.setPlayStateChangeListener(PlayManager.this);
            // The pending song is taken and cleared before it plays, so it is started only once.
            if (mPendingSong != null) {
                Song song = mPendingSong;
                mPendingSong = null;
                startSong(song);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinding = false;
            // After a disconnect, the next dispatch binds again, because bindService skips only
            // when mService is set or a bind is in progress.
            mService = null;
        }
    };

    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops rescheduling itself once playback is not in the started state;
            // onStateChanged posts it again on the next start.
            if (!isPlaying()) return;
            int position = getPosition();
            int duration = getDuration();
            // Only positive durations are passed on, so a 0 reported before the media is ready
            // does not overwrite the helper's value.
            if (duration > 0) mCutHelper.setDuration(duration);
            // AB 复读：到达 B 点回到 A 点
            if (mCutHelper.getCutStatus() == CutABHelper.CUTSTATUE_B && mCutHelper.getCutB() > 0
                    && position >= mCutHelper.getCutB()) {
                seekTo(mCutHelper.getCutA());
                // The position is set to A at once, so callbacks see the jump without waiting for
                // the next tick.
                position = mCutHelper.getCutA();
            }
            // Callbacks are walked over a copy, so one can unregister itself inside onProgress
            // without a ConcurrentModificationException.
            for (ProgressCallback callback : new ArrayList<>(mProgressCallbacks)) {
                callback.onProgress(position, duration);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable mCountdownTicker = new Runnable() {
        @Override
        public void run() {
            // Each tick takes 1000 ms off and clamps at 0. For example, a 2500 ms countdown
            // reports 2500, then 1500, 500 and 0, and on 0 it pauses playback.
            mCountdownTime = Math.max(0, mCountdownTime - COUNTDOWN_INTERVAL);
            for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onCountdown(mCountdownTime);
            }
            if (mCountdownTime > 0) {
                mHandler.postDelayed(this, COUNTDOWN_INTERVAL);
            } else {
                pause();
                for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
                    callback.onShutdown();
                }
            }
        }
    };

    /**
     * Only the application context is kept, since the singleton outlives whichever activity first
     * asks for it.
     */
    private PlayManager(Context context) {
        mContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(new ComponentName(mContext, RemoteControlReceiver.class));
        }
    }

    public static PlayManager getInstance(Context context) {
        // Double-checked locking on the volatile field creates one instance even if threads race
        // here; the context passed by later callers is ignored.
        if (sInstance == null) {
            synchronized (PlayManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayManager(context);
                }
            }
        }
        return sInstance;
    }

    private void bindService() {
        if (mService != null || mBinding) return;
        mBinding = true;
        Intent intent = new Intent(mContext, PlayService.class);
        // Starting the service as well as binding it lets the service keep running when the
        // binding is dropped.
        mContext.startService(intent);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置当前专辑和播放列表
     */
    public void setDatas(Album album, List<Song> songs, Context context) {
        mAlbum = album;
        // The list is copied, so later edits to the caller's list do not change playback order. A
        // null list becomes empty, which makes next and previous do nothing.
        mSongs = songs == null ? new ArrayList<Song>() : new ArrayList<>(songs);
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPlayListPrepared(mSongs);
        }
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    /**
     * 播放/暂停切换
     */
    public void dispatch() {
        if (isPlaying()) {
            pause();
        } else if (isPaused()) {
            // A paused song resumes in place. In any other state, such as idle or completed, the
            // current song is started again from the beginning.
            mService.resumePlayer();
        } else if (mCurrentSong != null) {
            dispatch(mCurrentSong, "restart");
        }
    }

    /**
     * 播放指定歌曲，reason 如 "load"、"switch play"
     */
    public void dispatch(Song song, String reason) {
        if (song == null) return;
        mCurrentSong = song;
        mCutHelper = new CutABHelper(0);
        if (mService == null) {
            // Until the service connects, only the latest song is kept; an earlier pending song is
            // replaced.
            mPendingSong = song;
            bindService();
        } else {
            startSong(song);
        }
    }

    private void startSong(Song song) {
        // Any open study-time session is closed, tagged "switch", before the new song starts.
        stopDuration("switch");
        mService.startPlayer(song.getUrl());
        // The saved speed is pushed to every new song with a non-empty URL, so a chosen speed
        // carries over from song to song.
        if (!TextUtils.isEmpty(song.getUrl())) {
            mService.changeplayerSpeed(mPlaySpeed);
        }
    }

    public void next() {
        if (mCurrentSong == null || mSongs.isEmpty()) return;
        // skip=true marks a manual skip, so under single loop this moves along the list instead of
        // repeating the song.
        dispatch(mRule.next(mCurrentSong, mSongs, true), "next");
    }

    public void previous() {
        if (mCurrentSong == null || mSongs.isEmpty()) return;
        dispatch(mRule.previous(mCurrentSong, mSongs, true), "previous");
    }

    public void pause() {
        pause(false);
    }

    /**
     * @param fromOutside 由复读机以外的页面暂停（进入课程、单词等页面时）
     */
    public void pause(boolean fromOutside) {
        // Clearing the pending song also cancels a play that was still waiting for the bind.
        mPendingSong = null;
        if (mService != null && isPlaying()) {
            mService.pausePlayer();
        }
    }

    /**
     * 释放播放器，清空当前专辑和歌曲
     */
    public void release() {
        mPendingSong = null;
        stopCountdown();
        if (mService != null) {
            mService.releasePlayer();
            // Passing true removes the foreground notification. The cancel below also clears a
            // notification that was posted while paused.
            mService.stopForeground(true);
        }
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
        mCurrentSong = null;
        mAlbum = null;
        mSongs = new ArrayList<>();
        mCutHelper = new CutABHelper(0);
    }

    public void seekTo(int msec) {
        if (mService != null) {
            mService.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mService != null && mService.isStarted();
    }

    public boolean isPaused() {
        return mService != null && mService.isPaused();
    }

    public int getDuration() {
        return mService == null ? 0 : mService.getDuration();
    }

    public int getPosition() {
        return mService == null ? 0 : mService.getPosition();
    }

    public Float getPlaySpeed() {
        return mPlaySpeed;
    }

    /**
     * @param position R.array.speed_types 的下标
     */
    public void changeSpeedByPosition(int position) {
        if (position < 0 || position >= SPEEDS.length) return;
        mPlaySpeed = SPEEDS[position];
        // The speed is always stored, but it is applied now only when a song is loaded and the
        // player is neither idle nor released; otherwise startSong applies it later.
        if (mService != null && mCurrentSong != null && mService.getState() != PlayService.STATE_RELEASED
                && mService.getState() != PlayService.STATE_IDLE) {
            mService.changeplayerSpeed(mPlaySpeed);
        }
    }

    public Rule getRule() {
        return mRule;
    }

    public void setRule(Rule rule) {
        mRule = rule;
        // Every rule in Rulers has an empty clear.
        mRule.clear();
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPlayRuleChanged(rule);
        }
    }

    public CutABHelper getCutHelper() {
        return mCutHelper;
    }

    public long getCountdownTime() {
        return mCountdownTime;
    }

    /**
     * 定时关闭
     */
    public void startCountdown(long millisecond) {
        // Any pending tick is removed first, so two countdowns never run at once. The first tick
        // comes one second after callbacks hear the full time.
        mHandler.removeCallbacks(mCountdownTicker);
        mCountdownTime = millisecond;
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onCountdown(mCountdownTime);
        }
        mHandler.postDelayed(mCountdownTicker, COUNTDOWN_INTERVAL);
    }

    public void stopCountdown() {
        mHandler.removeCallbacks(mCountdownTicker);
        // Setting 0 and telling callbacks lets views hide the timer; playback is not paused.
        mCountdownTime = 0;
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onCountdown(0);
        }
    }

    public void registerCallback(PlayerCallback callback) {
        // Duplicates are ignored, so a callback hears each event once however often it registers.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(PlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    public void registerProgressCallback(ProgressCallback callback) {
        if (!mProgressCallbacks.contains(callback)) {
            mProgressCallbacks.add(callback);
        }
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        mProgressCallbacks.remove(callback);
    }

    public void setNotificationAgent(NotificationAgent agent) {
        mNotificationAgent = agent;
    }

    @Override
    public void onStateChanged(int state) {
        Song song = mCurrentSong;
        // The ticker is removed on every state change and posted again only for the started state,
        // so at most one copy runs.
        mHandler.removeCallbacks(mProgressTicker);
        switch (state) {
            case PlayService.STATE_PREPARED:
                if (getDuration() > 0) mCutHelper.setDuration(getDuration());
                break;
            case PlayService.STATE_STARTED:
                // A session opens only when none is open. A pause followed by a resume therefore
                // opens a new session, while repeated started reports do not open a second one.
                if (song != null && mDurationCourseId == null) {
                    UseDurationHelper.INSTANCE.start(song.getCourse_id());
                    mDurationCourseId = song.getCourse_id();
                }
                mHandler.post(mProgressTicker);
                break;
            case PlayService.STATE_PAUSED:
                stopDuration("pause");
                break;
            case PlayService.STATE_STOPPED:
            case PlayService.STATE_RELEASED:
            case PlayService.STATE_ERROR:
                stopDuration("stop");
                break;
            case PlayService.STATE_COMPLETED:
                stopDuration("complete");
                break;
        }
        updateNotification(state, song);
        if (song != null) {
            for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onPlayStateChanged(state, song);
            }
        }
        // 播放完成后按播放规则自动播放下一首
        if (state == PlayService.STATE_COMPLETED && song != null && !mSongs.isEmpty()) {
            // skip=false lets single loop return the same song. dispatch is posted rather than
            // called, so it runs after this state-change call returns.
            final Song next = mRule.next(song, mSongs, false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(next, "complete");
                }
            });
        }
    }

    @Override
    public void onShutdown() {
        mHandler.removeCallbacks(mProgressTicker);
        stopDuration("shutdown");
        // The service reference is dropped here, so the next dispatch binds again.
        mService = null;
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onShutdown();
        }
    }

    private void stopDuration(String from) {
        if (mDurationCourseId != null) {
            // The id is copied and cleared before stop is called, so each started session is
            // stopped only once.
            int courseId = mDurationCourseId;
            mDurationCourseId = null;
            UseDurationHelper.INSTANCE.stop(mContext, courseId, from);
        }
    }

    private void updateNotification(int state, Song song) {
        // Nothing is shown until an agent is set and the service is bound.
        if (mNotificationAgent == null || mService == null) return;
        if (song == null || state == PlayService.STATE_RELEASED || state == PlayService.STATE_ERROR
                || state == PlayService.STATE_STOPPED) {
            mService.stopForeground(true);
            NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
            return;
        }
        NotificationCompat.Builder builder = mNotificationAgent.getBuilder(mContext, this, state, song);
        if (builder == null) return;
        Notification notification = builder.build();
        // While playing, the service stays in the foreground with this notification. Other states,
        // such as paused, leave the foreground but keep the notification shown.
        if (state == PlayService.STATE_STARTED) {
            mService.startForeground(NOTIFICATION_ID, notification);
        } else {
            mService.stopForeground(false);
            NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, notification);
        }
        mNotificationAgent.afterNotify();
    }

    public interface ProgressCallback {
        void onProgress(int progress, int duration);
    }
}
