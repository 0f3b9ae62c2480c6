/*
 * Spins the view endlessly about its center at constant speed, one full turn every 20 seconds.
 * Start resumes a paused spin and ignores a running one, so repeated calls never jump back to
 * zero.
 */
package com.telrilio.english.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlbumRotateAnimation(val view: View) {
    private val rotateAnimation = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)

    init {
        rotateAnimation.repeatCount = -1
        rotateAnimation.repeatMode = ValueAnimator.RESTART
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 20000
    }

    fun start() {
        if (rotateAnimation.isPaused) {
            rotateAnimation.resume()
        } else if (!rotateAnimation.isRunning) {
            rotateAnimation.start()
        }
    }

    fun pause() {
        rotateAnimation.pause()
    }

    fun stop() {
        rotateAnimation.cancel()
    }
}
