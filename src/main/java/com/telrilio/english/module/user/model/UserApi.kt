/*
 * Declares the HTTP contract for account and study operations: sign-in and registration by phone
 * or third-party identity, account binding, profile reads and edits, study time and progress data,
 * share and invite tracking, device tokens, permissions and course purchase checks. Every method
 * is a GET. All of its arguments travel as query parameters, and the reply arrives as an
 * Observable of HttpResult wrapping the typed payload. UserModel builds the service instance from
 * this interface. UserModel's wrappers supply fixed values such as the store channel and device
 * source, and compose RxSchedulerHelper.io_main() onto each Observable before callers receive it.
 */
package com.telrilio.english.module.user.model

import com.telrilio.english.module.user.bean.JamCodePojo
import com.telrilio.english.module.user.bean.ResultStudyData
import com.telrilio.english.module.user.bean.ResultUserPermissionInfo
import com.telrilio.english.module.user.bean.UserBuyStatusEntity
import com.telrilio.english.module.user.bean.UserEntity
import com.melmemex.netlibrary.HttpResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit leaves out any query parameter whose value is null. The many arguments that default to
 * null are therefore absent from the request unless a caller passes a value. For example,
 * UserModel.login sends mobile, login_type, randcode, fields and store_channel, plus code and
 * channel only when ExtraInfo supplies them, and never sends openid or nickname. Kotlin fills
 * default arguments at the call site, so fields becomes UserModel.userField before Retrofit builds
 * the URL. Watch the naming: the Kotlin parameter code maps to the randcode query, while
 * inviteCode maps to code, so swapping them sends a verification code as an invite code.
 */
interface UserApi {

    /**
     * 获取验证码
     * @param phone 手机号
     * @param type 验证码类型
     */
    @GET("comm/sms/send")
    fun sendCode(@Query("mobile") phone: String, @Query("type") type: Int): Observable<HttpResult<Any>>

    /**
     * 登录或注册用户
     */
    @GET("user/user/loginv2")
    fun login(@Query("mobile") mobile: String? = null, @Query("openid") openId: String? = null,
              @Query("login_type") login_type: Int, @Query("randcode") code: String? = null,
              @Query("code") inviteCode: String? = null, @Query("channel") channel: String? = null,
              @Query("nickname") nickname: String? = null, @Query("avatar") avatar: String? = null,
              @Query("fields") fields: String? = UserModel.userField,
              @Query("store_channel") appChannel: String? = null,
              @Query("real_openid") realOpenid: String? = null
    ): Observable<HttpResult<UserEntity>>

    /**
     * 绑定和切换绑定
     */
    @GET("user/user/binding")
    fun bind(@Query("account") account: String, @Query("login_type") login_type: Int,
             @Query("randcode") code: String? = null, @Query("nickname") nickname: String? = null,
             @Query("avatar") avatar: String? = null
    ): Observable<HttpResult<Any>>

    /**
     * 绑定和切换绑定
     */
    @GET("user/user/bindingv2")
    fun bindV2(@Query("mobile") mobile: String? = null, @Query("openid") openId: String? = null,
               @Query("login_type") login_type: Int, @Query("code") inviteCode: String? = null,
               @Query("channel") channel: String? = null,
               @Query("nickname") nickname: String? = null, @Query("avatar") avatar: String? = null,
               @Query("gender") gender: Int? = null, @Query("randcode") code: String? = null,
               @Query("store_channel") appChannel: String? = null,
               @Query("real_openid") realOpenid: String? = null
    ): Observable<HttpResult<UserEntity>>

    /**
     * 更改账号绑定
     */
    @GET("user/user/changebing")
    fun changeBinding(@Query("type") type: Int, @Query("accounts") account: String? = null,
                      @Query("randcode") code: String? = null,
                      @Query("wechatinfo") wechatinfo: String? = null
    ): Observable<HttpResult<UserEntity>>

    /**
     * 获取用户详细信息
     */
    @GET("user/user/get")
    fun getUserProfile(@Query("fields") fields: String? = UserModel.userField): Observable<HttpResult<UserEntity>>


    /**
     * 修改用户信息
     */
    @GET("user/user/edit")
    fun modifyUserProfile(@Query("nickname") nickname: String? = null, @Query("avatar") avatar: String? = null,
                          @Query("years") year: String? = null, @Query("gender") gender: Int? = null,
                          @Query("province_id") provinceId: String? = null, @Query("city_id") cityId: String? = null,
                          @Query("area_id") areaId: String? = null,
                          @Query("error_feedback") feedbackStatus: Int? = null
    ): Observable<HttpResult<Any>>

    /**
     * 登出
     */
    @GET("user/user/logout")
    fun logout(): Observable<HttpResult<Any>>

    /**
     * 上传学习时长
     */
    @GET("user/study/updatetime")
    fun updatetime(@Query("time") time: String, @Query("course_id") course_id: Int): Observable<HttpResult<Any>>

    /**
     * 获取学习数据
     */
    @GET("user/user/dataget")
    fun getStudyData(@Query("series_id") series_id: Int,
                     @Query("fields") fields: String? = null): Observable<HttpResult<ResultStudyData>>

    /**
     * 记录分享点击
     */
    @GET("user/share/clickrecordadd")
    fun recordShareNums(@Query("type") type: Int, @Query("docard_id") docard_id: Int? = null): Observable<HttpResult<Any>>

    /**
     * 邀请链接点击统计
     */
    @GET("user/share/inviteclick")
    fun recordInviteNums(): Observable<HttpResult<Any>>

    /**
     * 上传设备token
     */
    @GET("user/device/update")
    fun uploadDeviceToken(@Query("source_device") source_device: String,
                          @Query("device_token") device_token: String): Observable<HttpResult<Any>>

    /**
     * 获取用户权限
     */
    @GET("user/user/permission")
    fun getUserPermissions(): Observable<HttpResult<ResultUserPermissionInfo>>

    /**
     * 判断是否已经购买课程
     */
    @GET("user/course/check")
    fun checkHasBuyCourse(@Query("course_id") course_id: Int?): Observable<HttpResult<UserBuyStatusEntity>>

    /**
     * 上传邀请码和渠道信息
     */
    @GET("user/user/setchannel")
    fun setShareInstallInfo(@Query("code") code: String?, @Query("channel") channel: String?): Observable<HttpResult<Any>>

    /**
     * 获取图形验证码
     */
    @GET("user/user/jamcode")
    fun sendJamcode(@Query("mobile") mobile: String): Observable<HttpResult<JamCodePojo>>

    /**
     * 输入邀请码
     */
    @GET("user/duration/inviteregister")
    fun inviteregister(@Query("code") code: String?): Observable<HttpResult<Any>>
}
