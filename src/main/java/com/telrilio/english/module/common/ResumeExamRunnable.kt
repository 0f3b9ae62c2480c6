/*
 * Reloads the cached exam lesson into the JsInterface, then returns RESULT_OK to the caller and
 * closes the web page.
 */
package com.telrilio.english.module.common

import android.app.Activity.RESULT_OK
import com.telrilio.english.module.lesson.LessonCacheManager

class ResumeExamRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        jsInterface.mLessonExamEntity = LessonCacheManager.getExamLesson(jsInterface.activity)
        jsInterface.activity.setResult(RESULT_OK)
        jsInterface.activity.finish()
    }

}
