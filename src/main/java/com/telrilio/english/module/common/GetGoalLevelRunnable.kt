/*
 * Posts the chosen level as a ChangeLevelEvent for subscribers, then finishes the web page
 * activity.
 */
package com.telrilio.english.module.common

import com.telrilio.english.event.ChangeLevelEvent
import org.greenrobot.eventbus.EventBus

class GetGoalLevelRunnable(private val jsInterface: WebViewActivity.JsInterface, private val level: Int) : Runnable {
    override fun run() {
        EventBus.getDefault().post(ChangeLevelEvent(level))
        jsInterface.activity.finish()

    }

}
