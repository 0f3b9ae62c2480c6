/*
 * Recording runs on its own thread: start opens a 16-bit mono AudioRecord, reports onBegin at
 * once, and the thread reads 20 ms frames into a buffer that doubles as needed, sleeping whenever
 * reads run ahead of real time. start does nothing while a recording runs, and stop does nothing
 * when none runs. stop clears the recording flag and waits up to two seconds for the thread to
 * end. Then, under the object's lock, it writes the WAV into a singengine folder of the cache
 * directory, builds the JSON, and posts onRecordStop followed by onResult. cancel ends recording
 * and playback and reports onEnd(0, "cancel") only if a recording was running; delete also drops
 * the listener. playback copies the buffer and streams it through AudioTrack on another thread,
 * paced the same way.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * STAND-IN of the SingSound (先声) speech-evaluation SDK's engine, which no registry serves.
 * It is not the SDK: it records 16 kHz mono PCM through the platform microphone (android.media.AudioRecord;
 * under Robolectric the ShadowAudioRecord source), keeps the recording as a WAV file, and answers a result in
 * the SDK's sentence-result JSON shape:
 * {"refText": "...", "result": {"overall", "integrity", "accuracy", "fluency": {"overall", "pause", "speed"},
 * "details": [{"char", "score", "dp_type"}]}}.
 * Its score is plain arithmetic, not speech recognition: the share of 20 ms frames of the recording that
 * carry sound (RMS above a fixed level), times 100; each word of the reference text gets that score.
 * Callbacks of stop/result and of play-back come on the main thread.
 */
public class SingEngine {

    public interface ResultListener {
        void onBegin();

        void onRecordStop();

        void onResult(JSONObject result);

        void onEnd(int code, String msg);

        void onPlayCompeleted();
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME = SAMPLE_RATE / 50;
    private static final double VOICE_RMS = 500;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ResultListener listener;
    private JSONObject startCfg = new JSONObject();
    private volatile boolean recording;
    private Thread recordThread;
    private short[] pcm = new short[0];
    private int pcmLength;
    private volatile boolean playing;
    private File wavFile;

    private SingEngine(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /** {"coreType": "en.sent.score" | "en.word.score", "refText": "..."} */
    public void setStartCfg(JSONObject cfg) {
        this.startCfg = cfg == null ? new JSONObject() : cfg;
    }

    public String getWavPath() {
        return wavFile == null ? "" : wavFile.getAbsolutePath();
    }

    public synchronized void start() {
        if (recording) return;
        pcm = new short[SAMPLE_RATE * 4];
        pcmLength = 0;
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME * 2));
        recording = true;
        record.startRecording();
        if (listener != null) listener.onBegin();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[FRAME];
                long begin = System.currentTimeMillis();
                long samples = 0;
                while (recording) {
                    int n = record.read(buffer, 0, FRAME);
                    if (n <= 0) break;
                    append(buffer, n);
                    samples += n;
                    // a real microphone blocks for the frame's duration; a fake source may not
                    long ahead = samples * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - begin);
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                record.stop();
                record.release();
            }
        }, "SingEngine-record");
        recordThread.start();
    }

    private synchronized void append(short[] buffer, int n) {
        if (pcmLength + n > pcm.length) {
            short[] bigger = new short[Math.max(pcm.length * 2, pcmLength + n)];
            System.arraycopy(pcm, 0, bigger, 0, pcmLength);
            pcm = bigger;
        }
        System.arraycopy(buffer, 0, pcm, pcmLength, n);
        pcmLength += n;
    }

    private void halt() {
        recording = false;
        Thread t = recordThread;
        recordThread = null;
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Ends the recording and scores it. */
    public void stop() {
        if (!recording) return;
        halt();
        final JSONObject result;
        synchronized (this) {
            wavFile = writeWav();
            result = score();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStop();
                    listener.onResult(result);
                }
            }
        });
    }

    /** Ends the recording without a result. */
    public void cancel() {
        boolean was = recording;
        halt();
        stopPlayback();
        if (was && listener != null) listener.onEnd(0, "cancel");
    }

    private JSONObject score() {
        int frames = pcmLength / FRAME;
        int voiced = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = f * FRAME; i < (f + 1) * FRAME; i++) sum += (double) pcm[i] * pcm[i];
            if (Math.sqrt(sum / FRAME) > VOICE_RMS) voiced++;
        }
        int overall = frames == 0 ? 0 : Math.round(voiced * 100f / frames);
        String refText = startCfg.optString("refText", "");
        JSONObject json = new JSONObject();
        try {
            JSONArray details = new JSONArray();
            for (String word : refText.trim().split("\\s+")) {
                if (word.isEmpty()) continue;
                details.put(new JSONObject().put("char", word).put("score", overall).put("dp_type", 0));
            }
            JSONObject fluency = new JSONObject().put("overall", overall).put("pause", 0).put("speed", 100);
            JSONObject result = new JSONObject()
                    .put("overall", overall).put("integrity", overall).put("accuracy", overall)
                    .put("fluency", fluency).put("details", details);
            json.put("refText", refText).put("coreType", startCfg.optString("coreType", ""))
                    .put("audioUrl", getWavPath()).put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private File writeWav() {
        File dir = new File(context.getCacheDir(), "singengine");
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            int dataLen = pcmLength * 2;
            byte[] header = new byte[44];
            putString(header, 0, "RIFF");
            putInt(header, 4, 36 + dataLen);
            putString(header, 8, "WAVEfmt ");
            putInt(header, 16, 16);
            header[20] = 1;
            header[22] = 1;
            putInt(header, 24, SAMPLE_RATE);
            putInt(header, 28, SAMPLE_RATE * 2);
            header[32] = 2;
            header[34] = 16;
            putString(header, 36, "data");
            putInt(header, 40, dataLen);
            out.write(header);
            byte[] data = new byte[dataLen];
            for (int i = 0; i < pcmLength; i++) {
                data[2 * i] = (byte) pcm[i];
                data[2 * i + 1] = (byte) (pcm[i] >> 8);
            }
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static void putString(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    /** Plays the last recording back; onPlayCompeleted follows on the main thread. */
    public void playback() {
        stopPlayback();
        final short[] data;
        synchronized (this) {
            data = new short[pcmLength];
            System.arraycopy(pcm, 0, data, 0, pcmLength);
        }
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME * 2,
                        AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                        AudioTrack.MODE_STREAM);
                track.play();
                long begin = System.currentTimeMillis();
                for (int at = 0; at < data.length && playing; at += FRAME) {
                    track.write(data, at, Math.min(FRAME, data.length - at));
                    long ahead = (at + FRAME) * 1000L / SAMPLE_RATE - (System.currentTimeMillis() - begin);
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                track.stop();
                track.release();
                if (playing) {
                    playing = false;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onPlayCompeleted();
                        }
                    });
                }
            }
        }, "SingEngine-playback").start();
    }

    public void stopPlayback() {
        playing = false;
    }

    public void delete() {
        cancel();
        listener = null;
    }
}
