/*
 * Wraps UserApi calls with values the app decides itself, such as the phone login type, store
 * channel, device source and narrowed profile field lists. Each wrapper composes
 * RxSchedulerHelper.io_main() and hands the Observable back for the caller to subscribe to. A
 * single UserApi service is created with the object and shared by every method. Only
 * updateStudyProgress subscribes internally, copying the server's progress list into UserManager's
 * local storage.
 */
package com.telrilio.english.module.user.model

import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.user.bean.ExtraInfo
import com.telrilio.english.module.user.bean.JamCodePojo
import com.telrilio.english.module.user.bean.ResultStudyData
import com.telrilio.english.module.user.bean.ResultUserPermissionInfo
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.bean.UserBuyStatusEntity
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.utils.ChannelUtils
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper

import io.reactivex.Observable

object UserModel {

    /**
     * These are the comma-separated profile sections the server is asked to return. The list is
     * the default fields value for UserApi.login and UserApi.getUserProfile, so adding a name here
     * widens every full login and profile reply.
     */
    val userField =
        "userInfo,userTokenInfo,userCoinInfo,userAreaInfo,userBindingInfo,UserProgressList,UserStatusInfo,UserPermissionInfo"

    val userApi: UserApi = HttpClient.getInstance().createService(UserApi::class.java)

    /**
     * Phone sign-in fixes login_type at 1 and sends the SMS code as randcode. The invite code and
     * channel are omitted when extraInfo is null.
     */
    fun login(phone: String, code: String, extraInfo: ExtraInfo?): Observable<HttpResult<UserEntity>> {
        return userApi.login(mobile = phone, login_type = 1, code = code, inviteCode = extraInfo?.inviteCode,
            channel = extraInfo?.channel, appChannel = ChannelUtils.getChannel(MyApp.getInstance()))
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * For third-party sign-in, thirdUserInfo.unionId is sent as openid and thirdUserInfo.openId as
     * real_openid, with no randcode or invite code.
     */
    fun thirdLogin(thirdUserInfo: ThirdUserInfo, loginType: Int): Observable<HttpResult<UserEntity>> {
        return userApi.login(openId = thirdUserInfo.unionId, login_type = loginType,
            nickname = thirdUserInfo.nickname, avatar = thirdUserInfo.avatar,
            appChannel = ChannelUtils.getChannel(MyApp.getInstance()), realOpenid = thirdUserInfo.openId)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Converts the caller's login type to the code type the SMS endpoint takes. For example,
     * loginType 1 gives 1, 3 gives 2 and 5 gives 3, and any other value, such as 0 or 7, falls
     * back to 1.
     */
    fun sendCode(phone: String, loginType: Int): Observable<HttpResult<Any>> {
        // 将登录方式映射为验证码类型
        val codeType =
            when (loginType) {
                1 -> 1
                2, 3, 4 -> 2
                5 -> 3
                else -> 1
            }
        return userApi.sendCode(phone, codeType)
            .compose(RxSchedulerHelper.io_main())
    }

    fun sendJamcode(mobile: String): Observable<HttpResult<JamCodePojo>> =
        userApi.sendJamcode(mobile).compose(RxSchedulerHelper.io_main())

    /**
     * Binds a phone number to a third-party identity using the same unionId-to-openid and
     * openId-to-real_openid mapping as thirdLogin. The reply carries the updated UserEntity.
     */
    fun bindPhoneV2(loginType: Int, phone: String, code: String, extraInfo: ExtraInfo?, thirdUserInfo: ThirdUserInfo): Observable<HttpResult<UserEntity>> {
        return userApi.bindV2(mobile = phone, openId = thirdUserInfo.unionId, login_type = loginType,
            inviteCode = extraInfo?.inviteCode, channel = extraInfo?.channel,
            nickname = thirdUserInfo.nickname, avatar = thirdUserInfo.avatar, code = code,
            appChannel = ChannelUtils.getChannel(MyApp.getInstance()),
            realOpenid = thirdUserInfo.openId)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Uses the older binding endpoint with the union id as account and sends no randcode. The
     * reply carries no typed payload.
     */
    fun bindThirdPlatform(thirdUserInfo: ThirdUserInfo, loginType: Int): Observable<HttpResult<Any>> =
        userApi.bind(account = thirdUserInfo.unionId,
            login_type = loginType, nickname = thirdUserInfo.nickname,
            avatar = thirdUserInfo.avatar)
            .compose(RxSchedulerHelper.io_main())

    /**
     * Only the three area ids are non-null, so this edit request carries nothing but province_id,
     * city_id and area_id.
     */
    fun modifyArea(changeAreaEvent: ChangeAreaEvent): Observable<HttpResult<Any>> =
        userApi.modifyUserProfile(provinceId = changeAreaEvent.areaInfo.province_id,
            cityId = changeAreaEvent.areaInfo.city_id,
            areaId = changeAreaEvent.areaInfo.area_id)
            .compose(RxSchedulerHelper.io_main())


    /**
     * The Long is sent as its decimal string, so 125 becomes "125".
     */
    fun uploadStudyTime(times: Long, courseId: Int): Observable<HttpResult<Any>> =
        userApi.updatetime(times.toString(), courseId)
            .compose(RxSchedulerHelper.io_main())

    fun getStudyData(series_id: Int, fields: String? = null): Observable<HttpResult<ResultStudyData>> =
        userApi.getStudyData(series_id, fields).compose(RxSchedulerHelper.io_main())

    fun recordShareNums(typeId: Int, docardId: Int? = null): Observable<HttpResult<Any>> =
        userApi.recordShareNums(typeId, docardId).compose(RxSchedulerHelper.io_main())

    fun recordInviteNums(): Observable<HttpResult<Any>> =
        userApi.recordInviteNums().compose(RxSchedulerHelper.io_main())

    /**
     * Passing one section name replaces userField, so only userSignActivityInfo is requested.
     * getUserStatusInfo does the same with UserStatusInfo.
     */
    fun getUserSignActivityInfo(): Observable<HttpResult<UserEntity>> =
        userApi.getUserProfile("userSignActivityInfo").compose(RxSchedulerHelper.io_main())

    fun getUserStatusInfo(): Observable<HttpResult<UserEntity>> =
        userApi.getUserProfile("UserStatusInfo").compose(RxSchedulerHelper.io_main())

    fun uploadDeviceToken(deviceToken: String): Observable<HttpResult<Any>> =
        userApi.uploadDeviceToken("android", deviceToken).compose(RxSchedulerHelper.io_main())

    fun getUserPermissions(): Observable<HttpResult<ResultUserPermissionInfo>> =
        userApi.getUserPermissions().compose(RxSchedulerHelper.io_main())

    /**
     * A null courseInfo yields a null course_id, which Retrofit drops from the query instead of
     * this call failing.
     */
    fun checkHasBuyCourse(courseInfo: CourseInfo?): Observable<HttpResult<UserBuyStatusEntity>> =
        userApi.checkHasBuyCourse(courseInfo?.id).compose(RxSchedulerHelper.io_main())

    fun setShareInstallInfo(code: String?, channel: String?): Observable<HttpResult<Any>> =
        userApi.setShareInstallInfo(code, channel).compose(RxSchedulerHelper.io_main())

    /**
     * 更新学习进度，更新本地存储内容，使其与服务端一致
     */
    fun updateStudyProgress() {
        // This call subscribes here and keeps no Disposable, so the caller can neither await nor
        // cancel it. Only the UserProgressList section is fetched.
        userApi.getUserProfile("UserProgressList").compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseSubscriber<UserEntity>() {
                override fun onSuccess(t: UserEntity?) {
                    t?.let {
                        // Entries whose userProgressInfo or course_id is null are skipped. Each
                        // remaining entry is saved under a CourseInfo built from its course id and
                        // an empty string, so three entries with one missing course_id write two
                        // records.
                        t.userProgressList?.forEach { entity ->
                            entity.userProgressInfo?.course_id?.let { courseId ->
                                UserManager.saveCurrentProgress(MyApp.getInstance(), CourseInfo(courseId, ""),
                                    entity.userProgressInfo)
                            }
                        }
                    }
                }

                // API errors are ignored, so the locally stored progress stays as it was.
                override fun onApiError(apiException: APiException?) {
                }
            })
    }

}
