/*
 * Retrofit endpoints for the group-buy feature; each call returns an RxJava Observable that wraps
 * the server reply in HttpResult, and the request is only sent once a caller subscribes.
 */
package com.telrilio.english.module.group

import com.telrilio.english.module.group.bean.GroupActivityEntity
import com.telrilio.english.module.group.bean.GroupEntity
import com.telrilio.english.module.group.bean.InviteEntity
import com.melmemex.netlibrary.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GroupApi {


    /**
     * 获取团购活动弹窗信息
     * */
    @GET("user/groupbuy/alert")
    fun getGroupBuyAlert(): Observable<HttpResult<GroupEntity>>

    /**
     * 获取用户邀请的团购信息
     * */
    @GET("user/duration/myinvitetotal")
    fun getInviteInfo(
        @Query("start_time") start_time: Long, @Query("end_time") end_time: Long
    ): Observable<HttpResult<InviteEntity>>

    /***
     * 获取拼团弹窗活动类型
     */
    @GET("groupbuy/groupbuy/activitydialog")
    fun getGroupActivity(): Observable<HttpResult<GroupActivityEntity>>

    /**
     * Sends the activity id and a type code as query parameters; GroupModel subscribes with an
     * EmptySubscriber, so the InviteEntity body is never read.
     */
    @GET("groupbuy/groupbuy/clicks")
    fun groupBuyStatistics(@Query("id") activityId: Int, @Query("type") type: Int): Observable<HttpResult<InviteEntity>>
}
