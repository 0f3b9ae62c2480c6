/*
 * Finishes the web page and starts MainActivity from it. It then posts a GoStudyEvent for the
 * standard course type through EventBus.
 */
package com.telrilio.english.module.common

import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.lesson.CourseType
import org.greenrobot.eventbus.EventBus

class GoStudyRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        jsInterface.activity.finish()
        //跳到主页
        MainActivity.start(jsInterface.activity)
        EventBus.getDefault().post(GoStudyEvent(CourseType.STANDARD.id))
    }

}
