/*
 * Wraps the study network service in a singleton and exposes each request as an RxJava Observable
 * of HttpResult. Most methods pass their arguments straight to the service and then apply the
 * RxSchedulerHelper.io_main() transformer. getCourseList and both getRank methods instead choose
 * an endpoint by enum value and return the service Observable without that transformer, so any
 * scheduling is left to the caller. Unsupported enum values produce an error Observable rather
 * than a request.
 */
package com.telrilio.english.module.study

import com.google.gson.JsonObject
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.study.bean.CourseCheckEntity
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.ResultCheckin
import com.telrilio.english.module.study.bean.ResultEfficiency
import com.telrilio.english.module.study.bean.ResultPrizeList
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.bean.ResultWeekTargetOver
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper

import io.reactivex.Observable

object StudyModel {
  /**
   * Created once, when the object is first accessed, and shared by every method below.
   */
  val studyApi= HttpClient.getInstance().createService(StudyApi::class.java)
  
  /**
   * 打卡部分
   */
  fun getEfficiency(series_id: Int): Observable<HttpResult<ResultEfficiency>> {
    return studyApi.getEfficiency(series_id)
      .compose(RxSchedulerHelper.io_main())
  }
  
  fun addCheckin(
      study_time: Int,
      series_id: Int,
      checkin_type: Int,
      course_id: Int,
      theme_id: Long
  ): Observable<HttpResult<ResultCheckin>> {
    return studyApi.addCheckin(study_time, series_id, checkin_type, course_id, theme_id)
      .compose(RxSchedulerHelper.io_main())
  }
  
  fun getShareData(type: Int, series_id: Int): Observable<HttpResult<ResultShareData>> {
    return studyApi.getShareData(type, series_id)
      .compose(RxSchedulerHelper.io_main())
  }
  
  fun getOverNum(series_id: Int): Observable<HttpResult<ResultWeekTargetOver>> {
    return studyApi.getOverNum(series_id)
      .compose(RxSchedulerHelper.io_main())
  }
  
  fun getPrizeList(series_id: Int): Observable<HttpResult<ResultPrizeList>> {
    // The fixed arguments 1 and 50 are sent on every call, so callers cannot request different
    // values.
    return studyApi.getPrizeList(series_id, 1, 50)
      .compose(RxSchedulerHelper.io_main())
  }
  
  fun acceptPrize(series_id:Int):Observable<HttpResult<Any>>{
    return studyApi.acceptPrize(series_id)
      .compose(RxSchedulerHelper.io_main())
  }
  
  /**
   * 获取课程列表
   */
  fun getCourseList(courseType: CourseType): Observable<HttpResult<ListEntity<CourseEntity>>> {
    // Only STANDARD and MORNING_READING map to an endpoint; any other type emits APiException code
    // 11 on subscription and no request is made.
    return when(courseType){
      CourseType.STANDARD->studyApi.getStandardCourse()
      CourseType.MORNING_READING->studyApi.getSpecialCourse()
      else-> Observable.error(APiException(11,"不支持的课程系列"))
    }
  }
  
  /**
   * 检测签到等状态
   */
  fun checkCourseState(courseType: CourseType,
                       courseId: Int?):Observable<HttpResult<CourseCheckEntity>>{
    // The service receives the enum's numeric id, and a null courseId is passed through unchanged.
    return studyApi.checkCourseState(courseType.id,courseId)
      .compose(RxSchedulerHelper.io_main())
  }
  
  /**
   * 获取排名信息
   */
  fun getRank(courseType: CourseType,rankType: RankType):Observable<HttpResult<RankEntity>>{
    // Delegates to the id-based overload, so both entry points share the same endpoint choice.
    return getRank(courseType.id,rankType)
  }
  
  /**
   * 获取排名信息
   */
  fun getRank(courseTypeId: Int, rankType: RankType): Observable<HttpResult<RankEntity>> {
    // TODAY reads the study-time ranking and TOTAL_DAY the check-in ranking; any other RankType
    // emits APiException code 11 without a request.
    return when (rankType) {
      RankType.TODAY -> studyApi.getStudyTimeRank(courseTypeId)
      RankType.TOTAL_DAY -> studyApi.getCheckInRank(courseTypeId)
      else -> Observable.error(APiException(11, "不支持的排行"))
    }
  }
  
  fun getCETShareData(series_id:Int):Observable<HttpResult<JsonObject>>{
    return studyApi.getCETShareData(series_id)
      .compose(RxSchedulerHelper.io_main())
  }
}
