/*
 * Click handler that calls showInterruptDialog, then keeps on the activity a dialog asking the
 * user to turn off screenshot feedback. Cancelling does nothing.
 */
package com.telrilio.english.module.lesson

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.common.UserManager

class ScreenshotRemindListener(private val activity: NormalLessonActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showInterruptDialog()
        activity.screenshotRemindDialog = MaterialDialog.Builder(activity)
                .title("需要停用截屏反馈？")
                .content("停用后将无法再次开启哦~")
                .positiveText("停用")
                .negativeText("取消")
                .onPositive { dialog, which ->
                    UserManager.getUserEntity(activity)?.run {
                        // The status is changed in memory before modifyFeedBack is called. A
                        // non-zero status stops ScreenShotFeedbackListener from showing its
                        // preview. If no user is stored, nothing happens.
                        userInfo?.feedbackStatus = 1
                        activity.modifyFeedBack(this)
                    }
                }
                .show()
    }
}
