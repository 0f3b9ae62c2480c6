/*
 * Starts a level test from the web page. It reuses the exam lesson cached by LessonCacheManager,
 * or downloads one through DownloadDialogFragment, then formats and caches it. Either way it then
 * opens LessonExamActivity and finishes the web page.
 */
package com.telrilio.english.module.common

import com.telrilio.english.module.lesson.DownloadDialogFragment
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.bean.LessonExam
import com.telrilio.english.module.lesson.exam.LessonExamActivity
import com.telrilio.english.module.lesson.exam.LevelTestParam
import com.telrilio.english.module.lesson.formatExamLesson

class TestStartRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        // One LevelTestParam is shared by the cached path and the downloaded path.
        val mLevelTestParam = LevelTestParam(0, false)
        jsInterface.mLessonExamEntity = LessonCacheManager.getExamLesson(jsInterface.activity)
        if (jsInterface.mLessonExamEntity == null) {
            DownloadDialogFragment.newInstance(1, 1, object : DownloadDialogFragment.ExamDownloadListener {
                // Cancelling or failing leaves the web page open and the cache empty.
                override fun onCancel() {

                }

                override fun onFail(e: Exception) {

                }

                override fun onSuccess(result: LessonExam) {
                    // The downloaded lesson is formatted and saved before the exam starts, so a
                    // later run finds it through getExamLesson.
                    jsInterface.mLessonExamEntity = formatExamLesson(result, 1, 1)
                    LessonCacheManager.saveExamLesson(jsInterface.activity, jsInterface.mLessonExamEntity!!)
                    LessonExamActivity.start(jsInterface.activity, jsInterface.mLessonExamEntity!!, mLevelTestParam)
                    jsInterface.activity.finish()
                }
            }).show(jsInterface.activity.supportFragmentManager, "Download")
        } else {
            LessonExamActivity.start(jsInterface.activity, jsInterface.mLessonExamEntity!!, mLevelTestParam)
            jsInterface.activity.finish()
        }
    }

}
