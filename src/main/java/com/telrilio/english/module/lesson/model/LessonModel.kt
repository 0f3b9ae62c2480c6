/*
 * Holds one shared LessonApi instance and exposes thin wrappers over its endpoints. Each wrapper
 * applies the RxSchedulerHelper.io_main() transformer and returns the Observable unsubscribed, so
 * no request is sent until the caller subscribes. A few wrappers rename their endpoint:
 * courseContents calls courseCatalog, lessonFinish calls submitCourseSummary, and getSharePoster
 * calls getPoster. recordLevelTestClick is the only method that subscribes by itself.
 */
package com.telrilio.english.module.lesson.model

import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.bean.ResultUserCourseProgressInfo
import com.telrilio.english.module.lesson.bean.WrapExamResultInfo
import com.telrilio.english.module.study.bean.ResultPoster
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper

import io.reactivex.Observable

object LessonModel {

    /**
     * Created once, when LessonModel is first accessed, and shared by every wrapper.
     */
    val lessonApi = HttpClient.getInstance().createService(LessonApi::class.java)

    fun courseList(courseId: Int, unitId: Long? = null) =
            lessonApi.courseList(courseId, unitId).compose(RxSchedulerHelper.io_main())

    fun courseResource(topicId: Long) =
            lessonApi.courseResource(topicId).compose(RxSchedulerHelper.io_main())

    fun checkExpire(courseId: Int) =
            lessonApi.checkExpire(courseId).compose(RxSchedulerHelper.io_main())

    fun courseContents(courseId: Int) =
            lessonApi.courseCatalog(courseId).compose(RxSchedulerHelper.io_main())

    fun lessonFinish(topicId: Long, starNum: Int, score: Int,
                     recordCoinJson: String,
                     params: Map<String, Int>
    ) = lessonApi.submitCourseSummary(topicId, starNum, score, recordCoinJson, params).compose(RxSchedulerHelper.io_main())

    fun downExamLesson(part: Int, level: Int) =
            lessonApi.downExamLesson(part, level).compose(RxSchedulerHelper.io_main())

    fun submitExamResult(_test_level: Int,
                         grammar: Int,
                         vocabulary: Int,
                         read: Int,
                         hearing: Int,
                         pronunciation: Int,
                         fluency: Int): Observable<HttpResult<Any>> =
            lessonApi.submitExamResult(_test_level, grammar, vocabulary, read, hearing, pronunciation, fluency).compose(RxSchedulerHelper.io_main())

    fun getExamList(): Observable<HttpResult<ListEntity<WrapExamResultInfo>>> =
            lessonApi.getExamList().compose(RxSchedulerHelper.io_main())

    fun getExamResult(): Observable<HttpResult<ResultTest>> =
            lessonApi.getExamResult().compose(RxSchedulerHelper.io_main())

    // 获取分享海报
    fun getSharePoster(course_id: Int? = null,
                       scene: Int,
                       theme_id: String? = null,
                       wordBookId: Long? = null): Observable<HttpResult<ResultPoster>> {
        return lessonApi.getPoster(course_id, scene, theme_id, wordBookId).compose(RxSchedulerHelper.io_main())
    }

    // 获取课程学习进度
    fun getCourseProgress(course_id: Int) : Observable<HttpResult<ResultUserCourseProgressInfo>> {
        return lessonApi.getCourseProgress(course_id).compose(RxSchedulerHelper.io_main())
    }

    fun recordLevelTestClick(topicId: Long?, levelId: Long?) {
        // Fire-and-forget: it subscribes right away with EmptySubscriber and returns nothing, so
        // callers get no result or error from it.
        lessonApi.recordLevelTestClick(topicId, levelId).compose(RxSchedulerHelper.io_main()).subscribe(EmptySubscriber())
    }
}
