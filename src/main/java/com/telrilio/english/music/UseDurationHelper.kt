/*
 * Tracks how long a logged-in user spends on a course and reports it to the server. start() stamps
 * a begin time. Each stop() adds the time since then to a per-course, per-day total in the
 * "user_profile" preferences, then moves the start up to the stop time so no span is counted
 * twice. Once a stored total reaches one minute and no upload is pending, the total is sent in
 * seconds. Only a successful response subtracts the sent amount from storage.
 */
package com.telrilio.english.music

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.repeater.RepeaterModel
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import io.reactivex.disposables.Disposable
import java.util.Calendar
import kotlin.math.roundToInt

object UseDurationHelper {
    val USEING_DURATION_KEY = "useing_duration_key"
    val TAG = UseDurationHelper::class.java.simpleName
    var startTimeInfo: TimeInfo? = null

    /**
     * The key is the prefix, an underscore, the course id and the day from getReal, so each course
     * keeps one running total per day, and each day begins at 2 a.m.
     */
    private fun getStudyDuratioNKey(timeInfo: TimeInfo): String {
        return USEING_DURATION_KEY + "_" + timeInfo.courseId + getReal(timeInfo.time)
    }

    /**
     * This is 7,200,000 ms. getReal subtracts it, so times before 2 a.m. fall under the previous
     * day's key.
     */
    val two_hour = (2 * 60 * 60 * 1000)

    fun start(courseId: Int) {
        startTimeInfo = TimeInfo(courseId, System.currentTimeMillis())
    }

    fun stop(context: Context, courseId: Int,from:String) {
        UserManager.getUserEntity(context)?.run {
            // A stop() without an earlier start() leaves the start null and records nothing.
            if ((startTimeInfo?.time?:0)>0) {
                val endTimeInfo = TimeInfo(courseId, System.currentTimeMillis())
                //跨天时从当天2点开始计算
                if (endTimeInfo.day != startTimeInfo?.day) {
                    // Example: a stop at 03:10 on a new day resets the start to 02:00:00 of that
                    // day, so 70 minutes are counted and the time before 2 a.m. is not counted.
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = endTimeInfo.time
                    calendar.set(Calendar.HOUR_OF_DAY, 2)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    startTimeInfo = TimeInfo(courseId, calendar.timeInMillis)
                }

                val durationByTimeStamp = (endTimeInfo.time - (startTimeInfo?.time?:throw NullPointerException()))
                val baseUseDuration = SPUtils.getInstance("user_profile").getLong(getStudyDuratioNKey(endTimeInfo), 0)
                val baseUseDurationAndCurDuration =  durationByTimeStamp + baseUseDuration
                //存储至SP
                SPUtils.getInstance("user_profile").put(getStudyDuratioNKey(endTimeInfo), baseUseDurationAndCurDuration)

                startTimeInfo = TimeInfo(courseId, endTimeInfo.time)

                // Shorter totals stay stored and keep growing until a later stop() reaches one
                // minute.
                if (baseUseDurationAndCurDuration < 60 * 1000) {
                    return
                }

                // While an upload is in flight, stops still add to storage but send nothing, and
                // onSuccess keeps that extra time.
                if (disposable == null) {
                    //准备上报服务器
                    //ts 秒
                    //如果累积时长超一天,就修正一天
                    val ts = if (baseUseDurationAndCurDuration > (24 * 60 * 60 * 1000)) {
                        (24 * 60 * 60 * 1000 / 1000F).roundToInt()
                    } else {
                        (baseUseDurationAndCurDuration / 1000.0).roundToInt().toInt()
                    }

                    // Seconds sent: 90,400 ms rounds to 90, and any total above 86,400,000 ms is
                    // sent as 86,400.
                    RepeaterModel.repeaterApi.addRepeaterStudyTime(ts, courseId)
                            .compose(RxSchedulerHelper.io_main())
                            .subscribe(object : BaseSubscriber<Any>() {
                                override fun onFail(throwable: Throwable?) {
                                    disposable = null
                                }

                                override fun onSuccess(result: Any) {
                                    // Only a successful upload removes the uploaded part of the stored
                                    // total; after a failure it is resent with the next stop().
                                    val rest = SPUtils.getInstance("user_profile").getLong(getStudyDuratioNKey(endTimeInfo), 0) - baseUseDurationAndCurDuration
                                    // Example: if 90,000 ms was sent while later stops raised the
                                    // stored value to 150,000, then 60,000 is left for the next
                                    // upload. A result of zero or less removes the key.
                                    if (rest > 0) {
                                        SPUtils.getInstance("user_profile").put(getStudyDuratioNKey(endTimeInfo), rest)
                                    } else {
                                        clear(endTimeInfo)
                                    }
                                    disposable = null
                                }

                                override fun onSubscribe(d: Disposable) {
                                    super.onSubscribe(d)
                                    // The non-null handle is what blocks a second upload, and
                                    // onFail, onSuccess and onError each reset it to null.
                                    disposable = d
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    disposable = null
                                }
                            })
                }
            }
        }

    }

    var disposable: Disposable? = null

    fun clear(endTimeInfo: TimeInfo) {
        SPUtils.getInstance("user_profile").remove(getStudyDuratioNKey(endTimeInfo))
    }

}
