/*
 * Declares the Retrofit endpoints that the common module calls, each returning an RxJava
 * Observable of HttpResult wrapping a response bean. CommonModel builds one instance of it through
 * HttpClient and adds thread switching on top. The GET methods send their arguments as URL query
 * parameters, while the one form-encoded POST sends its argument as a form field.
 */
package com.telrilio.english.module.common

import com.telrilio.english.module.business.bean.CreatePackageExtroInfo
import com.telrilio.english.module.common.bean.FirstDiscountEntity
import com.telrilio.english.module.common.bean.QiniuUploadToken
import com.telrilio.english.module.common.bean.ResultAppUpdateInfo
import com.telrilio.english.module.common.bean.ResultClassInfo
import com.telrilio.english.module.common.bean.ResultCommonConfig
import com.telrilio.english.module.study.CourseEntity
import com.telrilio.english.module.study.bean.Banner
import com.telrilio.english.module.study.bean.IndexEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonApi {
    /**
     * The fields value picks which config group the server returns, such as the globalConfigInfo
     * and WordsStudyPlanConfigInfo names that CommonModel passes; a null user_id is left out of
     * the query by Retrofit.
     */
    @GET("comm/config/get")
    fun getCommonConfig(@Query("fields") fields: String,
                        @Query("user_id") user_id: String? = null): Observable<HttpResult<ResultCommonConfig>>

    /**
     * 获取七牛token
     * type 1公开图片；
     * 2私有图片
     */
    @GET("comm/qiniu/uptoken")
    fun getQiNiuToken(@Query("type") type: Int = 1): Observable<HttpResult<QiniuUploadToken>>

    @GET("comm/banner/index")
    fun getFirstDiscount(): Observable<HttpResult<FirstDiscountEntity>>

    @GET("user/course/beenstudy")
    fun getRecentCourse(): Observable<HttpResult<ListEntity<CourseEntity>>>

    @GET("comm/banner/lists")
    fun getBanner(@Query("banner_position") bannerPosition: Int): Observable<HttpResult<ListEntity<Banner>>>

    @GET("comm/index/courselist")
    fun getCourseListAtIndex(): Observable<HttpResult<IndexEntity>>

    /**
     * FormUrlEncoded is required here because the method has a Field parameter, and Retrofit
     * rejects Field parameters on a request that is not form-encoded.
     */
    @FormUrlEncoded
    @POST("j/course/package/open")
    fun getCourseByShare(@Field("course_package_id") course_package_id: Int): Observable<HttpResult<CreatePackageExtroInfo>>

    /**
     * This takes no parameters, so it is sent as a bare POST with no form body.
     */
    @POST("j/course/package/share/open/ishow")
    fun createPackage(): Observable<HttpResult<CreatePackageExtroInfo>>

    @GET("course/invitationbuy/additivegroup")
    fun isGroupUseup(@Query("user_id") user_id: Int):Observable<HttpResult<ResultClassInfo>>

    /**
     * A null orderCode drops out_trade_no from the query, and the reply is parsed into the same
     * QiniuUploadToken bean that the upload-token call uses.
     */
    @GET("pay/pay/paysync")
    fun paysync(@Query("out_trade_no")orderCode:String?, @Query("operation") payState: String): Observable<HttpResult<QiniuUploadToken>>

    @GET("comm/app/init")
    fun getUpdateInfo(@Query("device_type")device_type:Int):Observable<HttpResult<ResultAppUpdateInfo>>

}
