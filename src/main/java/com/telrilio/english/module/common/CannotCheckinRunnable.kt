/*
 * Shows a dialog telling the user how many minutes (dayNums) they must study today before checking
 * in; the positive button posts a GoStudyEvent for the standard course type through EventBus.
 */
package com.telrilio.english.module.common

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.module.lesson.CourseType
import org.greenrobot.eventbus.EventBus

class CannotCheckinRunnable(private val jsInterface: WebViewActivity.JsInterface, private val dayNums: Int) : Runnable {
    override fun run() {
        MaterialDialog.Builder(jsInterface.activity)
                .content("今天学完${dayNums}分钟才能打卡哦，赶紧去学习吧")
                .positiveText("去学习")
                .negativeText("再看看")
                .onPositive { _, _ -> EventBus.getDefault().post(GoStudyEvent(CourseType.STANDARD.id)) }
                .show()
    }

}
