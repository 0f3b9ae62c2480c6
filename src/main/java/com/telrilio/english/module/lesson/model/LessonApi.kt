/*
 * Declares the Retrofit endpoints for courses, lessons, level tests and share posters. Every call
 * is a GET whose arguments go out as query parameters. Each one returns an RxJava Observable of
 * HttpResult wrapping the bean for that endpoint. Nullable arguments that are null are left out of
 * the query, as Retrofit does for null @Query values.
 */
package com.telrilio.english.module.lesson.model

import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.lesson.bean.Course
import com.telrilio.english.module.lesson.bean.CourseResourceResult
import com.telrilio.english.module.lesson.bean.CourseSummary
import com.telrilio.english.module.lesson.bean.LessonCatalogEntity
import com.telrilio.english.module.lesson.bean.LessonCatalogResult
import com.telrilio.english.module.lesson.bean.LessonExamResourceResult
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.bean.ResultUserCourseProgressInfo
import com.telrilio.english.module.lesson.bean.WrapExamResultInfo
import com.telrilio.english.module.study.bean.ResultPoster
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface LessonApi {

    @GET("course/course/lists")
    fun courseList(@Query("course_id") courseId: Int, @Query("unit_id") unitId: Long? = null): Observable<HttpResult<LessonCatalogEntity>>

    @GET("course/course/resource")
    fun courseResource(@Query("topic_id") topicId: Long): Observable<HttpResult<CourseResourceResult>>

    @GET("course/course/checkcoursetime")
    fun checkExpire(@Query("course_id") courseId: Int): Observable<HttpResult<CheckCourseEntity>>

    @GET("course/course/catalog")
    fun courseCatalog(@Query("course_id") courseId: Int): Observable<HttpResult<LessonCatalogResult>>

    @GET("course/study/finish")
    fun submitCourseSummary(@Query("topic_id") topicId: Long, @Query("star") starNum: Int,
                            @Query("point") score: Int,
                            @Query("coin_record") recordCoinJson: String,
                            @QueryMap params: Map<String, Int>)
            : Observable<HttpResult<CourseSummary>>

    @GET("course/study/hearingfinish")
    fun submitListenCourseSummary(@Query("topic_id") topicId: Long, @Query("star") starNum: Int,
                                  @Query("point") score: Int,
                                  @Query("vocabulary") vocabularyNum: Int,
                                  @Query("truequestion") questionNum: Int,
                                  @Query("truenum") answerRightNum: Int,
                                  @Query("countnum") answerNum: Int)
            : Observable<HttpResult<CourseSummary>>

    @GET("user/learningscheme/download")
    fun downExamLesson(@Query("part_id") part: Int, @Query("level_id") level: Int)
            : Observable<HttpResult<LessonExamResourceResult>>

    @GET("user/learningscheme/savetestresult")
    fun submitExamResult(@Query("test_level") _test_level: Int,
                         @Query("grammar") grammar: Int,
                         @Query("vocabulary") vocabulary: Int,
                         @Query("read") read: Int,
                         @Query("hearing") hearing: Int,
                         @Query("pronunciation") pronunciation: Int,
                         @Query("fluency") fluency: Int): Observable<HttpResult<Any>>

    @GET("user/learningscheme/testresulthistory")
    fun getExamList(): Observable<HttpResult<ListEntity<WrapExamResultInfo>>>

    @GET("user/learningscheme/leveltest")
    fun getExamResult(): Observable<HttpResult<ResultTest>>

    @GET("course/share/poster") // 分享海报
    fun getPoster(@Query("course_id") course_id: Int?,
                  @Query("scene") scene: Int,
                  @Query("theme_id") theme_id: String?,
                  @Query("word_book_id") wordBookId: Long? = null)
            : Observable<HttpResult<ResultPoster>>

    @GET("course/course/init")
    fun getCourseProgress(@Query("course_id") course_id: Int) : Observable<HttpResult<ResultUserCourseProgressInfo>>

    @GET("course/free/active")
    fun activeFreeCourse(@Query("course_id") course_id: Int) : Observable<HttpResult<Any?>>

    @GET("user/learningscheme/clickrecord") // 统计水平测试的点击
    fun recordLevelTestClick(@Query("topic_id") topic_id: Long?, @Query("level_id") level_id: Long?) : Observable<HttpResult<Any?>>

    @GET("course/package/mylists")
    fun getMyCourseList(): Observable<HttpResult<ListEntity<Course>>>
}
