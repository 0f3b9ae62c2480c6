/*
 * Closes the web page and opens MyExamActivity with the activity's level test parameters. When
 * those are absent, it falls back to false and level 0.
 */
package com.telrilio.english.module.common

import com.telrilio.english.module.lesson.exam.MyExamActivity

class TryTestAgainRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        jsInterface.activity.finish()
        MyExamActivity.start(jsInterface.activity, jsInterface.activity.levelTestParam?.isFromSummary ?: false, jsInterface.activity.levelTestParam?.currentLevel ?: 0)
    }
}
