/*
 * Singleton around one Android MediaPlayer that plays a PlayList in order. play prepares the
 * current entry asynchronously and starts it once prepared. onCompletion marks the entry finished
 * and then either advances or releases the list, and each event goes to the single PlayCallBack.
 * isPaused records a user pause so play and resume continue the loaded track instead of reloading
 * it. releasePlayer tears everything down and clears the singleton.
 */
package com.telrilio.english.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telrilio.english.common.MyApp;
import com.jiongbull.jlog.JLog;

import java.io.IOException;
import java.util.List;

public class Player implements MediaPlayer.OnCompletionListener{
    private static volatile Player sInstance;
    private MediaPlayer mPlayer;
    private PlayList mPlayList = new PlayList();
    private PlayCallBack playCallBack = null;
    private String TAG="ENGPlayer";

    private boolean isPaused;

    private Player() {
        mPlayer=new MediaPlayer();

        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                JLog.d(TAG,"onError-->>what:+"+what+",extra:"+extra);
                if(playCallBack!=null){
                    playCallBack.onError(new IllegalStateException());
                }
                // Returning false lets MediaPlayer go on to call the completion listener, so
                // onCompletion also runs after an error.
                return false;
            }
        });
    }




    /**
     * The first call creates the Player. Later calls return that same one until releasePlayer
     * clears it.
     */
    public static Player getInstance() {
        if (null == sInstance) {
            if (null == sInstance) {
                sInstance = new Player();
            }
        }
        return sInstance;
    }

    public void setPlayList(List<Audio> audioList) {
        isPaused=false;
        mPlayList.setAudioList(audioList);
    }

    /**
     * Does nothing unless pause set isPaused. If the current audio already finished it moves to
     * the next item. Otherwise play still sees isPaused and simply restarts the MediaPlayer.
     */
    public void resume() {
        if (!isPaused)
            return;
        if (mPlayList.getCurrentAudio() != null && mPlayList.getCurrentAudio().isPlayCompeleted()) {
            playNext();
        } else {
            play();
        }
        isPaused=false;
    }

    /**
     * A paused player restarts without reloading. Otherwise it prepares the list, resets the
     * MediaPlayer and loads the current audio. A true result means preparation started, not that
     * sound is playing.
     */
    public boolean play() {
        if (isPaused) {
            mPlayer.start();
            isPaused=false;
            return true;
        }

        if (!mPlayList.prepare()) {
            PlayCallBack callBack = playCallBack;
            if (callBack != null) {
                callBack.onError(new IllegalStateException());

            }
            return false;
        }

        final Audio audio = mPlayList.getCurrentAudio();
        try {
            mPlayer.reset();
            switch (audio.getAudioFileType()){
                case AudioFileType.FILE:
                    mPlayer.setDataSource(audio.getPath());
                    break;
                case AudioFileType.ASSERT:
                    // Asset entries are opened by descriptor with offset and length. The
                    // descriptor is closed once setDataSource has taken it.
                    AssetFileDescriptor fd = MyApp.getInstance().getAssets().openFd(audio.getPath());
                    mPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
                    fd.close();
                    break;
            }

            // Start happens only after asynchronous preparation completes. If start throws, the
            // error is reported and handleException moves on.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp)  {
                    JLog.e("OnPreparedListener","onPrepared");
                    try{
                        mPlayer.start();
                        if(playCallBack!=null){
                            playCallBack.onPlayStart(mPlayList.getPlayingIndex(), audio);
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                        PlayCallBack callBack = playCallBack;
                        if (callBack != null) {
                            callBack.onError(new IllegalStateException());
                        }
                        handleException();
                    }
                }
            });
            mPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            PlayCallBack callBack = playCallBack;
            if (callBack != null) {
                callBack.onPlayStart(mPlayList.getPlayingIndex(), audio);
            }
            handleException();
            PlayCallBack callback = playCallBack;
            if (callback != null) {
                callback.onError(new IllegalStateException("播放文件为空"));
            }
            return false;
        }
    }

    /**
     * Rejects out-of-range positions (e.g. 3 in a 3-item list) and returns false. Otherwise it
     * moves the cursor and delegates to play().
     */
    private boolean play(int position) {
        if (mPlayList.getAudioList() == null || position < 0 || position >= mPlayList.getItemCount()) {
            return false;
        }
        mPlayList.setPlayingIndex(position);
        return play();
    }

    /**
     * Replaces the list with this single audio at index 0. Clearing isPaused makes play load it
     * rather than restart the old track.
     */
    public boolean play(final Audio audio) {
        if(audio==null)
            return false;
        isPaused = false;
        mPlayList.setPlayingIndex(0);
        mPlayList.getAudioList().clear();
        mPlayList.getAudioList().add(audio);
        return play();
    }

    /**
     * Clearing isPaused makes play load the next track. At the last item it returns false and does
     * nothing; it doesn't wrap.
     */
    public boolean playNext() {
        isPaused =false;
        boolean hasNext = mPlayList.hasNext();
        if (hasNext) {
            mPlayList.next();
            play();
        }
        return hasNext;
    }

    /**
     * Sets isPaused only if something was playing, so resume after pausing an idle player does
     * nothing.
     */
    public void pause() {
        if (!mPlayer.isPlaying()) {
            return;
        }
        mPlayer.pause();
        isPaused = true;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Marks the finished audio completed, which resume checks, then resets the MediaPlayer. With
     * more items it reports onPlayEnd and advances unless paused. At the end it releases the list,
     * then reports onPlayEnd and onComplete.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        JLog.d(TAG,"onCompletion");
        Audio audio = mPlayList.getCurrentAduio();
        // The index and audio are read before release so the callbacks get the finished item
        // instead of NO_POSITION.
        int curPosition = mPlayList.getPlayingIndex();
        if(audio!=null){
            audio.setPlayCompeleted(true);
        }
        mPlayer.reset();
        if (mPlayList.hasNext()) {
            PlayCallBack playCallBack2 = playCallBack;
            if (playCallBack2 != null) {
                playCallBack2.onPlayEnd(curPosition, audio);

            }
            if (!isPaused) {
                //完成且没有暂停
                playNext();
            }
        } else {
            mPlayList.release();
            PlayCallBack playCallBack2 = playCallBack;
            if (playCallBack2 != null) {
                playCallBack2.onPlayEnd(curPosition, audio);
            }
            PlayCallBack playCallBack3 = playCallBack;
            if (playCallBack3 != null) {
                playCallBack3.onComplete();
            }
        }
    }

    /**
     * Stops and resets, but keeps the list and cursor. Clearing isPaused makes the next play
     * reload the current audio.
     */
    public void cancel() {
        mPlayer.stop();
        mPlayer.reset();
        isPaused = false;
        PlayCallBack playCallBack2 = playCallBack;
        if (playCallBack2 != null) {
            playCallBack2.onCancel();
        }
    }

    /**
     * Nulls the callback, list and MediaPlayer and clears the singleton, so the next getInstance
     * constructs a fresh Player.
     */
    public void releasePlayer() {
        playCallBack = null;
        mPlayList = null;
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        sInstance = null;
    }

    public void setPlayCallBack(PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    /**
     * With no callback it does nothing, not even advance. Otherwise it reports onPlayEnd for the
     * current entry, then plays the next one or signals onComplete.
     */
    public void handleException() {
        PlayCallBack callBack = playCallBack;
        if (callBack == null) {
            return;
        }
        callBack.onPlayEnd(mPlayList.getPlayingIndex(), mPlayList.getCurrentAudio());
        if (mPlayList.hasNext()) {
            playNext();
        } else {
            playCallBack.onComplete();
        }
    }

    /**
     * Returns 0 after releasePlayer, or when MediaPlayer throws in its current state.
     */
    public int getPosition() {
        if (mPlayer == null) {
            return 0;
        }
        try {
            return mPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        try {
            return mPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void seekTo(int msec) {
        try {
            mPlayer.seekTo(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As a side effect, prepare sets the cursor to 0 if it was unset.
     */
    public Boolean isPlayListEmpty(){
        return !mPlayList.prepare();
    }

}
