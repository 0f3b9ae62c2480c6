/*
 * Retrofit endpoint that fetches a user's group code as an RxJava Observable of HttpResult.
 * Retrofit leaves null query parameters out of the URL, so only user_id must be given.
 */
package com.telrilio.english.module.wechatgroup

import com.telrilio.english.module.wechatgroup.bean.ResultGroupCode
import com.melmemex.netlibrary.HttpResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface WechatGroupApi {
    @GET("wechatgroup/wechatgroup/getgroupcode")
    fun getgroupcode(@Query("user_id") user_id: String
                     , @Query("course_package_id") course_package_id: Int? = null
                     , @Query("course_id") course_id: Int? = null
                     , @Query("fields") fields: String? = null): Observable<HttpResult<ResultGroupCode>>
}
