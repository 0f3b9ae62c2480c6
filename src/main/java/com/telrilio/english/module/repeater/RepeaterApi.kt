/*
 * Retrofit endpoints for the repeater feature: a course menu, paged unit lists per level,
 * study-time reporting and two ranking lists. Every call is a GET returning an Observable of
 * HttpResult. No scheduler is set here.
 */
package com.telrilio.english.module.repeater

import com.telrilio.english.module.repeater.bean.RepeaterMenuList
import com.telrilio.english.module.repeater.bean.RepeaterUnitList
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudyTimeEntity
import com.melmemex.netlibrary.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 复读机接口
 */
interface RepeaterApi {
    @GET("repeater/course/courselists")
    fun getRepeaterMenuList(): Observable<HttpResult<RepeaterMenuList>>

    /**
     * level_id selects the course level and page is the page number. No page size is sent.
     */
    @GET("repeater/course/unitlists")
    fun getRepeaterUnitList(@Query("level_id") level_id: Int, @Query("page") page: Int): Observable<HttpResult<RepeaterUnitList>>

    /**
     * The Kotlin name says seconds, but the value goes out under the query name times.
     */
    @GET("repeater/rank/create")
    fun addRepeaterStudyTime(@Query("times") seconds: Int, @Query("course_id") courseId: Int): Observable<HttpResult<Any>>

    @GET("repeater/rank/get")
    fun getRepeaterStudyTime(): Observable<HttpResult<StudyTimeEntity>>

    /**
     * RepeaterModel maps RankType.TOTAL_TIME to this call and RankType.TODAY to
     * getRepeaterTodayTime.
     */
    @GET("repeater/rank/lengthlists")
    fun getRepeaterTotalTime(): Observable<HttpResult<RankEntity>>

    @GET("repeater/rank/lists")
    fun getRepeaterTodayTime(): Observable<HttpResult<RankEntity>>
}
