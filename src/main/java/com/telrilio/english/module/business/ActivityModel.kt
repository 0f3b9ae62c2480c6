/*
 * Singleton wrapper over ActivityApi. Each method passes its argument to the matching Retrofit
 * call and applies RxSchedulerHelper.io_main() before returning the Observable, so callers
 * subscribe to the composed stream, not the raw one.
 */
package com.telrilio.english.module.business

import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.business.bean.ActivityEntity
import com.telrilio.english.module.business.bean.DialogEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import io.reactivex.Observable

object ActivityModel{
    /**
     * Built once, on first access to the object, from HttpClient's shared instance, and reused by
     * all three methods.
     */
    val activityApi:ActivityApi = HttpClient.getInstance().createService(ActivityApi::class.java)

    fun getDialogMsg(activity_type:Int):Observable<HttpResult<DialogEntity>> {

        return activityApi.getDialogMsg(activity_type).compose(RxSchedulerHelper.io_main())
    }

    fun activityList(type: Int): Observable<HttpResult<ListEntity<ActivityEntity>>> =
            activityApi.activityList(type).compose(RxSchedulerHelper.io_main())

    fun getReward():Observable<HttpResult<Any>> =
      activityApi.getReward().compose(RxSchedulerHelper.io_main())
}
