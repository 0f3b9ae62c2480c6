/*
 * Holds an A–B cut range inside a duration, with both points and the duration on the same integer
 * scale. setCutA and setCutB also move a status from CUTSTATUE_IDLE to CUTSTATUE_A to CUTSTATUE_B,
 * and that status decides what the getters return. updateCutA and updateCutB change a point
 * without touching status. clearCut puts status back to idle and both points back to -1.
 */
package com.telrilio.english.music;

import android.util.Log;

public class CutABHelper {
    private static final String TAG = CutABHelper.class.getSimpleName();
    public static final int CUTSTATUE_IDLE = 0;
    public static final int CUTSTATUE_A = 1;
    public static final int CUTSTATUE_B = 2;
    int mCutA = -1;
    int mCutB = -1;
    int mCutStatus = CUTSTATUE_IDLE;
    int mDuration;

    public CutABHelper(int duration) {
        mDuration = duration;
        mCutA = -1;
        mCutB = -1;
    }

    public int getCutStatus() {
        return mCutStatus;
    }

    /**
     * Status is set to CUTSTATUE_A before the range check, so a rejected value still advances
     * status, and getCutA then returns whatever A held before.
     */
    public void setCutA(int cutA) {
        mCutStatus = CUTSTATUE_IDLE;
        mCutStatus++;

        // cut 超出时间范围的在此过滤
        if (cutA < 0 || cutA >= mDuration) {
            return;
        }

        mCutA = cutA;
    }

    public int getCutA() {
        if (mCutStatus > CUTSTATUE_IDLE) {
            return mCutA;
        }

        return -1;
    }

    public void setCutB(int cutB) {
        mCutStatus = CUTSTATUE_A;
        mCutStatus++;

        // cut 超出时间范围的在此过滤
        if (cutB <= 0 || cutB > mDuration) {
            return;
        }

        mCutB = cutB;
    }

    public int getCutB() {
        if (mCutStatus > CUTSTATUE_A) {
            return mCutB;
        }

        return -1;
    }

    public void clearCut() {
        mCutStatus = CUTSTATUE_IDLE;
        mCutA = -1;
        mCutB = -1;
    }

    public void updateCutA(int cutA) {
        // cut 超出时间范围的在此过滤
        if (cutA < 0 || cutA >= mDuration) {
            return;
        }

        mCutA = cutA;
    }

    public void updateCutB(int cutB) {
        // cut 超出时间范围的在此过滤
        if (cutB <= 0 || cutB > mDuration) {
            return;
        }

        mCutB = cutB;
    }

    /**
     * Points already stored are not rechecked against the new duration.
     */
    public void setDuration(int duration) {
        Log.d(TAG, "setDuration = " + duration);
        mDuration = duration;
    }
}
