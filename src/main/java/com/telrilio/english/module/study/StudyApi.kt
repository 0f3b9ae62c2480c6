/*
 * Declares the study module's HTTP endpoints for Retrofit, which builds the implementation. Each
 * call returns an RxJava Observable of HttpResult, and the request is sent only once that
 * Observable is subscribed. Most calls are scoped by series_id. Every parameter travels as a URL
 * query parameter, including on calls that save or change state. Nullable parameters, such as
 * checkCourseState's course_id (which defaults to null), are left out of the URL when they are
 * null.
 */
package com.telrilio.english.module.study

import com.google.gson.JsonObject
import com.telrilio.english.module.study.bean.CourseCheckEntity
import com.telrilio.english.module.study.bean.GetGiftResult
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.ResultCheckin
import com.telrilio.english.module.study.bean.ResultEfficiency
import com.telrilio.english.module.study.bean.ResultPrizeList
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.bean.ResultWeekTargetOver
import com.telrilio.english.module.study.bean.StudyPlanEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StudyApi {

    //课程切换
    @GET("course/course/courseswitch")
    fun switchCourse(@Query("series_id") series_id: Int, //专业系列ID
                     @Query("course_id") course_id: Int //课程ID
    ): Observable<HttpResult<Any>>

    //检查是否可以买课
    @GET("course/course/checkbtnstatus")
    fun checkCourseState(@Query("series_id") series_id: Int, //必输专业系列ID
                         @Query("course_id") course_id: Int? = null //非必输课程ID
    ): Observable<HttpResult<CourseCheckEntity>>

    /**
     * Paged list: page picks the page and pagesize sets the number of rows per page, both sent as
     * given with no checking here.
     */
    @GET("user/point/orderlists")
    fun getPrizeList(@Query("series_id") series_id: Int, //必输专业系列ID
                     @Query("page") page: Int,  //页数
                     @Query("pagesize") pagesize: Int  //每页条数
    ): Observable<HttpResult<ResultPrizeList>>

    /**
     * Acts on the server through a GET. The body is typed Any, so callers look only at the
     * HttpResult wrapper.
     */
    @GET("user/point/receive")
    fun acceptPrize(@Query("series_id") series_id: Int //必输专业系列ID
    ): Observable<HttpResult<Any>>

    /**
     * Returns the same result type as getCheckInRank; only the path decides which ranking comes
     * back.
     */
    @GET("study/rank/studyrank")
    fun getStudyTimeRank(@Query("series_id") series_id: Int): Observable<HttpResult<RankEntity>>

    @GET("study/rank/cardrank")
    fun getCheckInRank(@Query("series_id") series_id: Int): Observable<HttpResult<RankEntity>>

    //得到列表课程的类型列表
    @GET("user/course/serieslists")
    fun getCourseTypeList(): Observable<HttpResult<ListEntity<CourseEntity>>>

    /**
     * The only POST here, sent with no parameters and no body.
     */
    @POST("j/course/package/first/open/ishow")
    fun getGiftCourse(): Observable<HttpResult<GetGiftResult>>

    @GET("study/study/efficiency")
    fun getEfficiency(@Query("series_id") series_id: Int): Observable<HttpResult<ResultEfficiency>>

    @GET("study/study/learnsituation")
    fun getStudySituation(@Query("series_id") series_id: Int): Observable<HttpResult<StudySituation>>

    @GET("course/invitationbuy/generateinvitationpictures")
    fun getShareData(@Query("type") type: Int, //分享类型
                     @Query("series_id") series_id: Int): Observable<HttpResult<ResultShareData>>


    /**
     * Unlike getShareData, the payload comes back as a raw JsonObject for the caller to read field
     * by field.
     */
    @GET("course/invitationbuy/generatecettestpictures")
    fun getCETShareData(@Query("series_id") series_id: Int /*必输*/): Observable<HttpResult<JsonObject>>

    /**
     * theme_id is a Long while the other ids are Int, and all five values are non-null, so every
     * one is always sent.
     */
    @GET("study/docard/add")
    fun addCheckin(@Query("study_time") study_time: Int,
                   @Query("series_id") series_id: Int,
                   @Query("type") type: Int,
                   @Query("course_id") course_id: Int,
                   @Query("theme_id") theme_id: Long): Observable<HttpResult<ResultCheckin>>

    @GET("study/docard/overnum")
    fun getOverNum(@Query("series_id") series_id: Int): Observable<HttpResult<ResultWeekTargetOver>>

    @GET("user/course/ishowlists")
    fun getStandardCourse(): Observable<HttpResult<ListEntity<CourseEntity>>>

    /**
     * Paged by page alone; no page size is sent with the request.
     */
    @GET("user/course/lists")
    fun getMyCourseList(@Query("page") page: Int): Observable<HttpResult<ListEntity<CourseEntity>>>

    @GET("user/course/exclusivelists")
    fun getSpecialCourse(): Observable<HttpResult<ListEntity<CourseEntity>>>

    @GET("course/share/addshareclass")
    fun getTrialCourse(@Query("course_id") courseId: Int): Observable<HttpResult<Any>>

    /**
     * Saves through a GET. course_id and plan are always sent, while remind_time, to_level and
     * is_remind are dropped from the URL whenever they are null.
     */
    @GET("user/learningplan/save")
    fun modifyStudyPlanInfo(@Query("course_id") courseId: Int,//课程ID
                            @Query("plan") plan: Int,//学习计划
                            @Query("remind_time") remindTime: Long?,//提醒时间
                            @Query("to_level") level: Int?,//目标级别
                            @Query("is_remind") is_remind: Int?//是否提醒
    ): Observable<HttpResult<Any>>

    /**
     * Takes the same course_id key as modifyStudyPlanInfo.
     */
    @GET("user/learningplan/get")
    fun getStudyPlanInfo(@Query("course_id") courseId: Int): Observable<HttpResult<StudyPlanEntity>>
}
