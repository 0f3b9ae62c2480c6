/*
 * Singleton around an ExoPlayer that plays a queue of Audio items one after another, reading each
 * source through a cache-backed data source built on VideoCache. setDataSource copies the list and
 * creates an iterator. prepareDataSource pulls the next item, stops the player and prepares that
 * item's source, optionally starting playback. The internal listener calls prepareDataSource(true)
 * whenever a track ends or fails, so the queue advances by itself until the iterator runs out and
 * the completion listener fires. State changes are mapped to PlayerState and forwarded to one
 * PlayerEventListener.
 */
package com.telrilio.english.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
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
import com.telrilio.english.music.VideoCache;
import com.jiongbull.jlog.JLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimplePlayer {
    private SimpleExoPlayer exoPlayer;
    private List<Audio> mAudioList = new ArrayList<>();
    /**
     * The only cursor through the queue, rebuilt by each setDataSource. Because it is an ArrayList
     * iterator, changing mAudioList while it is in use makes its next call throw.
     */
    private Iterator<Audio> iterator;
    private static volatile SimplePlayer sInstance;
    public static final int NO_POSITION = -1;
    private CacheDataSourceFactory mCacheDataSourceFactory;
    private Audio currentAudio;
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private PlayerEventListener playerEventListener;

    /**
     * Uses the application context so the singleton keeps no shorter-lived context. The listener
     * attached here is removed in release.
     */
    private SimplePlayer(Context context) {
        Context appContext = context.getApplicationContext();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(appContext);
        // Every source reads through the shared VideoCache, with a default data source factory
        // behind it for file, asset and network URIs.
        mCacheDataSourceFactory = new CacheDataSourceFactory(VideoCache.getInstance(), new DefaultDataSourceFactory(appContext,
                Util.getUserAgent(appContext, "ishowenglish")));
        exoPlayer.addListener(exoPlayerEventListener);
    }

    /**
     * The context matters only on the first call; later calls ignore it.
     */
    public static SimplePlayer getInstance(Context context) {
        if (null == sInstance) {
            if (null == sInstance) {
                sInstance = new SimplePlayer(context);
            }
        }
        return sInstance;
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    /**
     * The lookup uses equals, so with duplicate entries it returns the first matching index. It
     * returns NO_POSITION before anything is prepared.
     */
    public int getCurrentAudioIndex() {
        if (currentAudio != null) {
            return mAudioList.indexOf(currentAudio);
        }
        return NO_POSITION;
    }

    public void setDataSource(Audio audio) {
        List<Audio> audioList = new ArrayList<>();
        audioList.add(audio);
        setDataSource(audioList);
    }

    /**
     * Copies into the internal list so later changes to the caller's list don't affect playback. A
     * null or empty argument leaves an empty queue, and the next prepareDataSource then fires
     * onComplete.
     */
    public void setDataSource(List<Audio> audioList) {
        mAudioList.clear();
        if (audioList != null && !audioList.isEmpty()) {
            mAudioList.addAll(audioList);
        }
        iterator = mAudioList.iterator();
    }

    /**
     * Each item is prepared as its own source, so REPEAT_MODE_ALL loops the current item. ENDED is
     * then never reached, and the queue doesn't advance.
     */
    public void setLooping(boolean isLooping) {
        if (isLooping) {
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    public void prepareDataSource() {
        prepareDataSource(false);
    }

    /**
     * Needs setDataSource first, since the iterator is null before that and after reset. When the
     * iterator is exhausted only onComplete fires, and the player keeps its old state. Otherwise
     * stop(true) drops the previous source before the next is prepared. Failures while building or
     * preparing go to onPlayerError instead of propagating.
     */
    public void prepareDataSource(boolean needPlay) {
        if (iterator.hasNext()) {
            currentAudio = iterator.next();
        } else {
            if (onCompletionListener != null) {
                onCompletionListener.onComplete();
            }
            return;
        }
        exoPlayer.stop(true);
        try {
            MediaSource mediaSource = parseMediaSource(currentAudio);
            exoPlayer.prepare(mediaSource);
            if (needPlay) {
                JLog.e("prepareDataSource", "getCurrentPosition:" + getCurrentAudioIndex());
                play();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                playerEventListener.onPlayerError(e);
            }
        }
    }

    private MediaSource parseMediaSource(Audio audio) {
        MediaSource mediaSource = null;
        switch (audio.getAudioFileType()) {
            case AudioFileType.FILE:
                mediaSource = new ProgressiveMediaSource.Factory(mCacheDataSourceFactory).createMediaSource(Uri.parse((audio.getPath())));
                // This is the MediaSource representing the media to be played.
                break;
            case AudioFileType.ASSERT:
                mediaSource = new ProgressiveMediaSource.Factory(mCacheDataSourceFactory).createMediaSource(Uri.parse("asset:///" + audio.getPath()));
                break;


        }
        return mediaSource;
    }


    public void setPlayerEventListener(PlayerEventListener listener) {
        playerEventListener = null;
        playerEventListener = listener;
    }


    /**
     * Only ENDED and errors trigger work here, but every computed state is still forwarded.
     */
    private Player.EventListener exoPlayerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            JLog.e("exoPlayerEventListener","onTimelineChanged-->>timeline = "+ timeline);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            JLog.e("exoPlayerEventListener","onTracksChanged-->>trackGroups = "+ trackSelections.length);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            JLog.d("ExoPlayer","playbackState:" + playbackState + ",playWhenReady:" + playWhenReady);
            int playStatus = getPlayStatus();
            switch (playStatus) {
                case PlayerState.PLAYING:
                    break;
                case PlayerState.PAUSE:
                    break;
                case PlayerState.ENDED:
                    // Advances to the next item and plays it. When none is left, onComplete fires
                    // instead.
                    prepareDataSource(true);
                    break;
            }
            if (playerEventListener != null) {
                playerEventListener.onPlayerStateChanged(playStatus);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (playerEventListener != null) {
                playerEventListener.onPlayerError(error);
            }
            JLog.e("ExoPlayer","onPlayerError-->>error:" + error);
            // A failed item is reported, then skipped by preparing and playing the next one.
            prepareDataSource(true);
        }
    };

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * READY with playWhenReady false yields PAUSE, and READY with true yields PLAYING. BUFFERING,
     * IDLE and ENDED ignore playWhenReady.
     */
    public int getPlayStatus() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = exoPlayer.getPlaybackState();
        JLog.d("ExoPlayer","playbackState:" + playbackState + ",playWhenReady:" + playWhenReady);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return PlayerState.BUFFERING;
            case Player.STATE_IDLE:
                return PlayerState.IDLE;
            case Player.STATE_READY:
                if (playWhenReady) {
                    JLog.e("ExoPlayer","开始播放");
                    return PlayerState.PLAYING;
                } else {
                    JLog.e("ExoPlayer","暂停播放");
                    return PlayerState.PAUSE;
                }
            case Player.STATE_ENDED:
                JLog.e("ExoPlayer","结束播放");
                return PlayerState.ENDED;
        }
        return PlayerState.IDLE;
    }

    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    public boolean isPlaying() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = exoPlayer.getPlaybackState();
        return isPlaying(playWhenReady, playbackState);
    }

    public boolean isPause() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = exoPlayer.getPlaybackState();
        return isPause(playWhenReady, playbackState);
    }

    public boolean isStop() {
        int playbackState = exoPlayer.getPlaybackState();
        return isStop(playbackState);
    }

    public void play() {
        play(false);
    }

    /**
     * reStart first seeks to 0. Playback then begins as soon as the player is ready, because
     * playWhenReady is set.
     */
    public void play(boolean reStart) {
        if (reStart) {
            exoPlayer.seekTo(0L);
        }
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }


    /**
     * @param reset 停止当前音频的播放
     */
    public void stop(boolean reset) {
        exoPlayer.stop(reset);
    }

    /**
     * After reset the iterator is null, so setDataSource must come before the next
     * prepareDataSource.
     */
    public void reset() {
        stop(true);
        mAudioList.clear();
        iterator=null;
        currentAudio=null;
    }

    /**
     * The exoPlayer null check makes a second call do nothing. Clearing sInstance lets getInstance
     * build a new ExoPlayer.
     */
    public void release() {
        if (exoPlayer != null) {
            playerEventListener = null;
            exoPlayer.removeListener(exoPlayerEventListener);
            exoPlayer.release();
            exoPlayer = null;
            mAudioList=null;
            iterator=null;
            currentAudio=null;
            sInstance=null;

        }
    }

    /**
     * READY with playWhenReady false counts as paused. BUFFERING and IDLE count as neither paused
     * nor playing, and only ENDED counts as stopped.
     */
    public boolean isPause(boolean playWhenReady, int playbackState) {
        return playbackState == Player.STATE_READY && !playWhenReady;
    }

    public boolean isPlaying(boolean playWhenReady, int playbackState) {
        return playbackState == Player.STATE_READY && playWhenReady;
    }

    public boolean isStop(int playbackState) {
        return playbackState == Player.STATE_ENDED;
    }

    public interface OnPreparedListener {
        void onPrepared();

        void onPrepareError(Exception e);
    }

}
