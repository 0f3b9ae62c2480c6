/*
 * Handles the raw string reply of an exam submission for LessonExamActivity. An empty reply, a
 * missing SaveTestResultInfo object or a zero id shows a toast and finishes the activity. A valid
 * id clears the cached exam lesson and its chance, posts FinishExamEvent, then fetches exam
 * results, with the request bound to the activity until DESTROY, to choose whether the test
 * summary page offers a level test.
 */
package com.telrilio.english.module.lesson.exam

import com.telrilio.english.event.FinishExamEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.user.model.UserModel
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

internal class SubmitExamResultHandler(private val activity: LessonExamActivity) : (String) -> Unit {

    override fun invoke(resultExam: String) {
        val s = resultExam
        // Runs for every reply, including ones rejected below.
        UserModel.updateStudyProgress()
        if (s.isEmpty()) {
            ToastUtil.toast(activity, "数据异常")
            activity.finish()
        } else {
            // JSONObject throws JSONException when the text is not a JSON object.
            val testInfo = JSONObject(s).opt("SaveTestResultInfo")?.toString()
            if (testInfo != null) {
                // optInt yields 0 for a missing or non-numeric id, which is why 0 is treated as
                // failure.
                val resultId = JSONObject(testInfo).optInt("id")
                if (resultId != 0) {
                    LessonCacheManager.removeExamLesson(activity)
                    LessonCacheManager.removeExamLessonChance(activity)
                    EventBus.getDefault().post(FinishExamEvent())
                    LessonModel.getExamResult()
                            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object : BaseSubscriber<ResultTest>() {
                                var canLevelTest = false

                                override fun onSuccess(result: ResultTest?) {
                                    // The level test is offered while fewer than two results exist
                                    canLevelTest = (result?.testResultList?.size ?: 0) < 2
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    // A failed fetch never offers the level test.
                                    canLevelTest = false
                                }

                                // The summary receives resultId from the submission reply, not
                                // from the fetched results.
                                override fun onLoadFinish() {
                                    super.onLoadFinish()
                                    activity.finish()
                                    WebViewActivity.startTestSummary(activity, resultId, activity.levelTestParam, canLevelTest)
                                }
                            })
                } else {
                    ToastUtil.toast(activity, "数据异常")
                    activity.finish()
                }
            } else {
                ToastUtil.toast(activity, "数据异常")
                activity.finish()
            }
        }
    }
}
