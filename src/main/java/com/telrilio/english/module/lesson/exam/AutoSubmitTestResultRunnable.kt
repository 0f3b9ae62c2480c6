/*
 * Submits an exam result with fixed arguments when run and turns the reply into navigation for
 * LessonExamActivity. The reply is parsed as JSON; an empty reply, a missing SaveTestResultInfo or
 * a zero id ends in a toast and the activity finishing. Otherwise exam caches are cleared,
 * FinishExamEvent is posted, and the result list is fetched to decide whether the summary page
 * opened at the end offers a level test.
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

internal class AutoSubmitTestResultRunnable(private val activity: LessonExamActivity) : Runnable {

    override fun run() {
        // The arguments are constants, so the same values are sent on every run regardless of what
        // the activity holds.
        LessonModel.submitExamResult(2, 80, 80, 80, 80, 80, 80)
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(resultExam: Any) {
                        val s = resultExam.toString()
                        // Called before any check, so progress is refreshed even when the reply
                        // turns out empty or invalid.
                        UserModel.updateStudyProgress()
                        if (s.isEmpty()) {
                            ToastUtil.toast(activity, "数据异常")
                            activity.finish()
                        } else {
                            // opt gives null when the key is absent, which leads to the toast
                            // branch; a present value is turned back into text and parsed again
                            // below.
                            val testInfo = JSONObject(s).opt("SaveTestResultInfo")?.toString()
                            if (testInfo != null) {
                                // optInt returns 0 when id is missing or not a number, so 0 counts
                                // as a failed save.
                                val resultId = JSONObject(testInfo).optInt("id")
                                if (resultId != 0) {
                                    // Cache clearing and the event happen before the result fetch,
                                    // so they stand even if that fetch fails.
                                    LessonCacheManager.removeExamLesson(activity)
                                    LessonCacheManager.removeExamLessonChance(activity)
                                    EventBus.getDefault().post(FinishExamEvent())
                                    LessonModel.getExamResult()
                                            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                                            .subscribe(object : BaseSubscriber<ResultTest>() {
                                                var canLevelTest = false

                                                // For example, a null result or an empty list gives
                                                // 0 < 2, so true; two saved results give false.
                                                override fun onSuccess(result: ResultTest?) {
                                                    // The level test is offered while fewer than two results exist
                                                    canLevelTest = (result?.testResultList?.size ?: 0) < 2
                                                }

                                                override fun onError(e: Throwable) {
                                                    super.onError(e)
                                                    canLevelTest = false
                                                }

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
                })
    }
}
