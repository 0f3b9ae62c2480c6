// Stand-in of the MediaUtils recorder (com.stay.mediautils): records the microphone into an AAC file through android.media.MediaRecorder.
package com.stay.mediautils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class MediaUtils {

    private static final int MEDIA_AUDIO = 0; // the only recorder type the app uses: sound alone

    private static final String TAG = "MediaUtils";

    private final Activity mActivity;
    private int mRecorderType = MEDIA_AUDIO;
    private File mTargetDir;
    private String mTargetName;
    private File mTargetFile;
    private MediaRecorder mRecorder;

    public MediaUtils(Activity activity) {
        mActivity = activity;
    }

    public void setRecorderType(int recorderType) {
        mRecorderType = recorderType;
    }

    public void setTargetDir(File targetDir) {
        mTargetDir = targetDir;
    }

    public void setTargetName(String targetName) {
        mTargetName = targetName;
    }

    /** The recording's file, once record() has started. */
    public String getTargetFilePath() {
        return mTargetFile == null ? null : mTargetFile.getAbsolutePath();
    }

    /** Starts recording into targetDir/targetName (the dir is created). */
    public void record() {
        if (mRecorderType != MEDIA_AUDIO) {
            Log.w(TAG, "recorder type " + mRecorderType + " is not recorded here");
            return;
        }
        File dir = mTargetDir != null ? mTargetDir : mActivity.getCacheDir();
        String name = mTargetName != null ? mTargetName : System.currentTimeMillis() + ".aac";
        dir.mkdirs();
        mTargetFile = new File(dir, name);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(mTargetFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (Exception e) {
            Log.e(TAG, "recording could not start", e);
            recorder.release();
            mRecorder = null;
        }
    }

    /** Stops and keeps the file. */
    public void stopRecordSave() {
        stop();
    }

    /** Stops and deletes the file. */
    public void stopRecordUnSave() {
        stop();
        if (mTargetFile != null) {
            mTargetFile.delete();
        }
    }

    private void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() (nothing recorded) throws; the file is then empty
            Log.w(TAG, "recording stopped without data", e);
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
