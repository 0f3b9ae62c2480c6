/*
 * Runs one shared countdown on the main thread and passes its ticks to every registered listener.
 * start sets the total and posts a runnable that subtracts the real elapsed time from the
 * remaining time every INTERVAL ms and calls each listener's onTick. Once time runs out it calls
 * onTick(0, total) and then onFinish. pause makes the next run return without reposting, while
 * resume, or a repeated start while paused, continues from the remaining time with a fresh clock
 * reading. stop and release cancel the pending run and clear the state.
 */
package com.telrilio.english.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jiongbull.jlog.JLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 1.封装一个计时器
 * 2.当APP暂停时，就暂停计时即可
 * 3.当APP恢复时，重新启动开始计时
 * 4.外层只需要注册/反注册 {@link CountDownHelper#registTimerListener(OnTimerListener)}和{@link CountDownHelper#unRegistTimeListener(OnTimerListener)}
 * 5.以及在适当的时候调用暂停或恢复运行，{@link CountDownHelper#resume()}和{@link CountDownHelper#pause()}
 * 6.最后就是计时结束的时候，一定要停止计时即可
 *      1）通过自然的方式停止
 *      2）主动停止
 */
public class CountDownHelper {
    private final String TAG = "CountDownHelper";
    public interface OnTimerListener {
        void onTick(long left, long total);
        void onFinish();
    }
    /**
     * Delay in milliseconds between posted runs; the remaining time is cut by measured elapsed
     * time, so a late run does not slow the countdown.
     */
    private final long INTERVAL = 36;
    private static CountDownHelper mInstance;
    private Handler mHandler;
    /**
     * Milliseconds still to count; -1 means no countdown is under way, as after stop, reset or a
     * finished run.
     */
    private long mTimerLeft = -1;
    private long mMillisInFuture = 0;
    /**
     * elapsedRealtime of the previous run, or of the latest start or resume, used as the base for
     * the next subtraction.
     */
    private long mLastSystemTime = 0;
    private boolean mIsPause = false;
    private boolean mIsStop = false;
    private Runnable mTimeRunnable;

    private List<OnTimerListener> mTimerListeners;

    /**
     * Lazily creates the single instance on first call, so all callers share one timer and one
     * listener list.
     */
    public static CountDownHelper get() {
        if (mInstance == null) {
            mInstance = new CountDownHelper();
        }
        return mInstance;
    }

    private CountDownHelper() {
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsPause || mIsStop) {
                    return;
                }
                // Example: start(10) gives 10000 ms, and a run 36 ms after the previous one leaves
                // 9964 and reposts itself. A run that brings the value to 0 or below reports 0 and
                // finishes.
                long now = SystemClock.elapsedRealtime();
                long offset = now - mLastSystemTime;
                mTimerLeft -= offset;
                JLog.d(TAG, String.valueOf(now) + " mLastSystemTime = " + mLastSystemTime + " mTimerLeft = " + mTimerLeft);
                if (mTimerLeft > 0) {
                    if (mTimerListeners != null) {
                        for (OnTimerListener listener : mTimerListeners) {
                            listener.onTick(mTimerLeft, mMillisInFuture);
                        }
                    }
                    mLastSystemTime = now;
                    mHandler.postDelayed(this, INTERVAL);
                } else {
                    if (mTimerListeners != null) {
                        for (OnTimerListener listener : mTimerListeners) {
                            listener.onTick(0, mMillisInFuture);
                            listener.onFinish();
                        }
                    }
                    // -1 marks the countdown as finished, so a later start begins a new one and
                    // resume does nothing.
                    mTimerLeft = -1;
                }
            }
        };
    }

    /**
     * Adding the same listener twice makes it receive each callback twice.
     */
    public void registTimerListener(OnTimerListener onTimerListener) {
        if (mTimerListeners == null) {
            mTimerListeners = new ArrayList<>();
        }
        mTimerListeners.add(onTimerListener);
    }

    public void unRegistTimeListener(OnTimerListener onTimerListener) {
        if (mTimerListeners != null && onTimerListener != null && mTimerListeners.contains(onTimerListener)) {
            mTimerListeners.remove(onTimerListener);
        }
    }

    public void release() {
        stop();
        if (mTimerListeners != null) {
            mTimerListeners.clear();
            mTimerListeners = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
    }

    /**
     * If a countdown is still running, the new seconds value is ignored; a paused one just
     * continues from where it stopped.
     */
    public void start(int seconds) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        // 如果已经开始计时了，暂停中则恢复，否则直接返回
        if (mTimerLeft > 0) {
            if (mIsPause) {
                checkBeforeRun(mTimerLeft);
            }
            return;
        }

        reset();
        // Seconds are widened to long before multiplying; start(0) reports onTick(0, 0) and
        // onFinish at once, while a negative value starts nothing.
        mMillisInFuture = seconds * 1000L;
        checkBeforeRun(mMillisInFuture);
    }

    /**
     * Does nothing while the countdown is already running or when mTimerLeft is -1; otherwise
     * continues from the remaining time.
     */
    public void resume() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mTimerLeft > 0 && !mIsPause && !mIsStop) {
            return;
        }
        checkBeforeRun(mTimerLeft);
    }

    private void checkBeforeRun(long timerLeft) {
        // Taking a fresh clock reading here keeps the paused span out of the next subtraction.
        mLastSystemTime = SystemClock.elapsedRealtime();
        mTimerLeft = timerLeft;
        if (mTimerLeft > 0) {
            mIsPause = false;
            mIsStop = false;
            // Removing a pending run first ensures only one runnable is queued, so ticks are not
            // doubled.
            mHandler.removeCallbacks(mTimeRunnable);
            mHandler.post(mTimeRunnable);
        } else if (mTimerLeft == 0){
            if (mTimerListeners != null) {
                for (OnTimerListener listener : mTimerListeners) {
                    mIsStop = true;
                    listener.onTick(0, mMillisInFuture);
                    listener.onFinish();
                }
            }
        }
    }

    public void pause() {
        if (mIsStop) {
            return;
        }
        // Only raises the flag; the posted run sees it on its next turn and stops reposting,
        // keeping mTimerLeft for resume.
        mIsPause = true;
        JLog.d(TAG, "pause");
    }

    public void stop() {
        mIsStop = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
        mTimerLeft = -1;
        mLastSystemTime = 0;
        mMillisInFuture = 0;
        JLog.d(TAG, "stop");
    }

    private void reset() {
        mIsPause = false;
        mIsStop = false;
        mTimerLeft = -1;
        mMillisInFuture = 0;
        mLastSystemTime = 0;
    }

}
