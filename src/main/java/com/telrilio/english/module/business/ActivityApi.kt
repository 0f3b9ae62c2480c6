/*
 * Declares the Retrofit endpoints for the activity dialog, the activity list and a reward call.
 * Each call returns an RxJava Observable of the HttpResult envelope, and ActivityModel creates the
 * implementation.
 */
package com.telrilio.english.module.business

import com.telrilio.english.module.business.bean.ActivityEntity
import com.telrilio.english.module.business.bean.DialogEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ActivityApi {
    @GET("activity/activity/dialog")
    fun getDialogMsg(@Query("activity_type") activity_type:Int):Observable<HttpResult<DialogEntity>>
    @GET("activity/activity/lists")
    fun activityList(@Query("type") type:Int): Observable<HttpResult<ListEntity<ActivityEntity>>>

    /**
     * POST with no body or query parameters, and its result payload is typed only as Any.
     */
    @POST("j/course/package/docard/renew/ishow")
    fun getReward(): Observable<HttpResult<Any>>
}
