/*
 * Times study per series and uploads it, keeping state in one preference file under keys suffixed
 * with the series id. start stores the session start in seconds. stop and upload cap the elapsed
 * seconds at 180, add a carried-over duration also capped at 180, and upload only a sum above 30;
 * a smaller sum is stored as carried-over time. Every path of upload ends in start, directly or in
 * the request callback, so timing continues after it. A successful upload clears the carried-over
 * time and posts a StudyDurationUpdateEvent for the series' course type.
 */
package com.telrilio.english.utils

import android.content.Context

import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.user.model.UserModel
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.EasyPreference

import org.greenrobot.eventbus.EventBus

object StudyStatisticsHelper {
    const val TAG = "StudyStatisticsHelper"
    const val STUDYSTATISTICS = "studystatistics"
    const val KEY_LASTTIMESTAMP = "key_lasttimestamp"
    const val KEY_DURATIONTIMESTAMP = "key_durationtimestamp"
    /**
     * Seconds, not milliseconds, matching the value stop and upload subtract it from; a second
     * start for the same series overwrites the first.
     */
    fun start(context: Context, seriesId: Int) {
        val timestamp = System.currentTimeMillis() / 1000
        EasyPreference.get(context, STUDYSTATISTICS)
            .addLong(KEY_LASTTIMESTAMP + seriesId, timestamp)
            .commit()
    }

    fun stop(context: Context, seriesId: Int, courseId: Int) {
        var lastTimestamp =
            EasyPreference.get(context, STUDYSTATISTICS).getLong(KEY_LASTTIMESTAMP + seriesId, 0L)
        JLog.d(TAG, "lastTimestamp = $lastTimestamp")
        // 0 means start was never called, or the start key was already removed by an earlier
        // stop, clear or addDuration.
        if (lastTimestamp > 0L) {
            val nowTimestamp = System.currentTimeMillis() / 1000
            var total = nowTimestamp - lastTimestamp
            // One interval counts at most 180 seconds, so a session started 1000 s ago adds only
            // 180.
            if (total > 180) {
                total = 180
            }
            var durationTimestamp = EasyPreference.get(context, STUDYSTATISTICS)
                .getInt(KEY_DURATIONTIMESTAMP + seriesId, 0)
            // Carried-over time is capped when read as well, so the uploaded total is at most 360:
            // 180 elapsed plus 400 stored gives 180 + 180.
            if (durationTimestamp > 180) {
                durationTimestamp = 180
            }
            total += durationTimestamp.toLong()
            // A sum of 30 or less is kept by addDuration, which also drops the start key; e.g. 20
            // s now is stored, and 25 s after the next start gives 45, which is uploaded.
            if (total > 30) {
                JLog.d(TAG, "使用时长, total = $total")
                // The start key goes before the request so a repeated stop cannot count the same
                // interval again; the carried-over key stays until success.
                EasyPreference.get(context, STUDYSTATISTICS)
                    .remove(KEY_LASTTIMESTAMP + seriesId)
                    .commit()
                UserModel
                    .uploadStudyTime(total, courseId)
                    .compose(RxSchedulerHelper.io_main())
                    .subscribe(object : BaseSubscriber<Any>() {
                        override fun onSuccess(result: Any) {
                            JLog.d(TAG, "上传成功")
                            EasyPreference.get(context, STUDYSTATISTICS)
                                .remove(KEY_DURATIONTIMESTAMP + seriesId)
                                .commit()
                            EventBus.getDefault().post(StudyDurationUpdateEvent(CourseType.parse(seriesId)))
                        }

                        override fun onFail(throwable: Throwable?) {
                            super.onFail(throwable)
                            // The whole total is written as carried-over time, so a later stop or
                            // upload retries it, capped at 180 when read.
                            EasyPreference.get(context, STUDYSTATISTICS)
                                .addInt(KEY_DURATIONTIMESTAMP + seriesId, total.toInt())
                                .commit()
                        }
                    })
            } else {
                JLog.d(TAG, "addDuration = $total")
                addDuration(context, seriesId, total.toInt())
            }
        }
    }

    fun upload(context: Context, seriesId: Int, courseId: Int) {
        var lastTimestamp =
            EasyPreference.get(context, STUDYSTATISTICS).getLong(KEY_LASTTIMESTAMP + seriesId, 0L)
        JLog.d(TAG, "lastTimestamp = $lastTimestamp")
        if (lastTimestamp > 0L) {
            val nowTimestamp = System.currentTimeMillis() / 1000
            var total = nowTimestamp - lastTimestamp
            if (total > 180) {
                total = 180
            }
            var durationTimestamp = EasyPreference.get(context, STUDYSTATISTICS)
                .getInt(KEY_DURATIONTIMESTAMP + seriesId, 0)
            if (durationTimestamp > 180) {
                durationTimestamp = 180
            }
            total += durationTimestamp.toLong()
            if (total > 30) {
                JLog.d(TAG, "使用时长, total = $total")
                UserModel
                    .uploadStudyTime(total, courseId)
                    .compose(RxSchedulerHelper.io_main())
                    .subscribe(object : BaseSubscriber<Any>() {
                        override fun onSuccess(result: Any) {
                            JLog.d(TAG, "上传成功")
                            // clear drops both keys, and the following start gives the next
                            // interval a fresh start time.
                            clear(context, seriesId)
                            EventBus.getDefault().post(StudyDurationUpdateEvent(CourseType.parse(seriesId)))
                            start(context, seriesId)
                        }

                        override fun onFail(throwable: Throwable?) {
                            super.onFail(throwable)
                            addDuration(context, seriesId, total.toInt())
                            start(context, seriesId)
                        }
                    })
            } else {
                addDuration(context, seriesId, total.toInt())
                start(context, seriesId)
            }
        } else {
            // With no start time stored nothing is counted; timing simply begins now.
            start(context, seriesId)
        }
    }

    private fun clear(context: Context, seriesId: Int) {
        EasyPreference.get(context, STUDYSTATISTICS)
            .remove(KEY_LASTTIMESTAMP + seriesId)
            .remove(KEY_DURATIONTIMESTAMP + seriesId)
            .commit()
    }

    /**
     * Callers pass a total that already includes the previous carried-over value, so it is written
     * under the key rather than summed here.
     */
    private fun addDuration(context: Context, seriesId: Int, duration: Int) {
        EasyPreference.get(context, STUDYSTATISTICS)
            .remove(KEY_LASTTIMESTAMP + seriesId)
            .addInt(KEY_DURATIONTIMESTAMP + seriesId, duration)
            .commit()
    }
}
