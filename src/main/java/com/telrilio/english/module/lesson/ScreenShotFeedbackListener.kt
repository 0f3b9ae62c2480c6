/*
 * Reacts to a detected screenshot by showing a preview snack bar in the lesson activity, but only
 * while the stored user's feedbackStatus is 0, with a missing value also counting as 0. It loads
 * the screenshot file into the preview image, then fades the preview in while sliding the snack
 * bar into place. The feedback button passes the file path and the page packet that was current
 * when the screenshot was taken to the activity. Each call replaces any pending SNACKBAR_DISMISS
 * message with one due in 5000 ms.
 */
package com.telrilio.english.module.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.common.ScreenShotDetection
import com.telrilio.english.common.UserManager
import com.jiongbull.jlog.JLog
import com.melmemex.utils.switchVisible
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ScreenShotFeedbackListener(private val activity: NormalLessonActivity) : ScreenShotDetection.ScreenShotListener {
    override fun onScreenShot(path: String) {
        val userEntity = UserManager.getUserEntity(activity)
        val feedbackStatus = userEntity?.userInfo?.feedbackStatus
                ?: 0
        JLog.e("onScreenShot", "onScreenShot:" + path)
        // ScreenshotRemindListener sets this status to 1 when the user turns feedback off, so
        // after that screenshots are only logged.
        if (feedbackStatus == 0) {
            // The failure image also serves as the placeholder. Each image is center-cropped, then
            // its corners are rounded with the index_image_corner radius and a margin of 0.
            Glide.with(activity)
                    .load(path)
                    .apply(RequestOptions()
                            .error(R.drawable.course_fail_image)
                            .placeholder(R.drawable.course_fail_image)
                            .transform(CenterCrop(), RoundedCornersTransformation(activity.resources.getDimension(R.dimen.index_image_corner).toInt(), 0)))
                    .into(activity.findViewById<ImageView>(R.id.iv_screenShot))
            val dimension = activity.resources.getDimension(R.dimen.screenshot_snack_height)
            val objectAnimator1 = ObjectAnimator.ofFloat(activity.findViewById<FrameLayout>(R.id.layout_screenShot), "alpha", 0.4f, 1f)
            // translationY runs from one snack-bar height down to 0, so the bar starts below its
            // final position and slides up into place.
            val objectAnimator2 = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.layout_snack_bar), "translationY", dimension, 0f)
            objectAnimator2.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // Visibility is switched on when the slide starts, because fading alpha alone
                    // would not show a hidden layout. Resetting translationX clears any horizontal
                    // offset left on the preview.
                    activity.findViewById<FrameLayout>(R.id.layout_screenShot).switchVisible(true)
                    activity.findViewById<FrameLayout>(R.id.layout_screenShot).translationX = 0f
                    activity.findViewById<LinearLayout>(R.id.layout_screenshot_container).switchVisible(true)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                }
            })
            // This is read now rather than inside the click, so feedback refers to the page that
            // was on screen at screenshot time. If it is null, a click only calls
            // showInterruptDialog.
            val currentLessonPagePacket = activity.getCurrentLessonPagePacket()
            activity.findViewById<TextView>(R.id.btn_screenshot_feedback).setOnClickListener {
                activity.showInterruptDialog()
                currentLessonPagePacket?.run {
                    activity.gotoFeedback(path, this)
                }
            }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(objectAnimator1, objectAnimator2)
            animatorSet.start()
            // Removing the pending message first keeps a single dismiss queued, so each new
            // screenshot restarts the 5000 ms timer.
            activity.mHandler.removeMessages(activity.SNACKBAR_DISMISS)
            activity.mHandler.sendEmptyMessageDelayed(activity.SNACKBAR_DISMISS, 5000)
        }
    }
}
