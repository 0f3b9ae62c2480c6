/*
 * Tracks whether the app is in the background from activity lifecycle callbacks, once registered
 * with the Application. A pause schedules a delayed switch to background, and any resume cancels
 * it. So moving from one activity to the next within mDelay milliseconds never counts as leaving.
 * Listeners hear only real changes of state.
 */
package com.telrilio.english.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.util.Log

class AppBackgroundMonitor(val mDelay: Long = 100) : Application.ActivityLifecycleCallbacks {

    private val TAG = "AppBackgroundMonitor"
    var isBackground = false
        private set
    private val mBackgroundListeners = arrayListOf<BackgroundListener>()
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the monitor, so it
     * must be built on such a thread, normally the main one.
     */
    private val mHandler = Handler()
    private val mChangeToBackgroundRunnable = Runnable({
        setBackground(true)
    })

    private fun setBackground(background: Boolean) {
        Log.d(TAG, "setBackground: " + background)
        val wasBackground = isBackground
        isBackground = background
        // Example with mDelay 100: A pauses at 0 ms and B resumes at 40 ms, so the runnable is
        // removed and no listener fires. With no resume, at 100 ms every listener gets true.
        if (wasBackground != background) {
            Log.d(TAG, "setBackground: state changed")
            mBackgroundListeners.forEach({
                it.onBackgroundStateChanged(background)
            })
        }
    }

    fun registerBackgroundListener(listener: BackgroundListener) {
        synchronized(mBackgroundListeners, {
            mBackgroundListeners.add(listener)
        })
    }

    fun unregisterBackgroundListener(listener: BackgroundListener) {
        synchronized(mBackgroundListeners, {
            mBackgroundListeners.remove(listener)
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated: " + activity)
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d(TAG, "onActivityStarted: " + activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(TAG, "onActivityResumed: " + activity)
        mHandler.removeCallbacks(mChangeToBackgroundRunnable)
        setBackground(false)
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(TAG, "onActivityPaused: " + activity)
        mHandler.postDelayed(mChangeToBackgroundRunnable, mDelay)
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(TAG, "onActivityStopped: " + activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        Log.d(TAG, "onActivitySaveInstanceState: " + activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(TAG, "onActivityDestroyed: " + activity)
    }

    interface BackgroundListener {
        /**
         *
         * @param isBackground true - 应用进入后台 false - 应用进入前台
         */
        fun onBackgroundStateChanged(isBackground: Boolean)
    }
}
