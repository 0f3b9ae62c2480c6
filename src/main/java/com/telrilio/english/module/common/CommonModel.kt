/*
 * Wraps CommonApi calls with RxSchedulerHelper.io_main so that callers get Observables ready to
 * subscribe, and refreshes the cached global config. The Retrofit service is created once, on
 * first use of the object, and every method shares it. Most methods hand the composed Observable
 * back to the caller. getCheckInTime instead subscribes itself and writes the result through
 * CommonConfigManager, so that cache is filled as a side effect of calling it.
 */
package com.telrilio.english.module.common

import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.common.bean.QiniuUploadToken
import com.telrilio.english.module.common.bean.ResultAppUpdateInfo
import com.telrilio.english.module.common.bean.ResultClassInfo
import com.telrilio.english.module.common.bean.ResultCommonConfig
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import io.reactivex.Observable

object CommonModel {
    /**
     * This is built when CommonModel is first accessed, using HttpClient's singleton, and it is
     * then reused by every method below.
     */
    val commApi = HttpClient.getInstance().createService(CommonApi::class.java)


    fun getQinIuToken(uploadType: Int): Observable<HttpResult<QiniuUploadToken>> {
        return commApi.getQiNiuToken(uploadType)
                .compose<HttpResult<QiniuUploadToken>>(RxSchedulerHelper.io_main<HttpResult<QiniuUploadToken>>())
    }

    /**
     * 第一次支付优惠和公共配置
     */
    fun getCommonConfig(fields: String, userId: String? = null): Observable<HttpResult<ResultCommonConfig>> {
        return commApi.getCommonConfig(fields, userId)
                .compose<HttpResult<ResultCommonConfig>>(RxSchedulerHelper.io_main<HttpResult<ResultCommonConfig>>())
    }

    fun getWordsStudyPlanConfigInfo(): Observable<HttpResult<ResultCommonConfig>> {
        // No user id is passed here, so the request is sent without user_id.
        return commApi.getCommonConfig("WordsStudyPlanConfigInfo")
                .compose(RxSchedulerHelper.io_main<HttpResult<ResultCommonConfig>>())
                .compose(RxSchedulerHelper.io_main<HttpResult<ResultCommonConfig>>())
    }

    /**
     * 签到的时间
     */
    fun getCheckInTime() {
        // Asks for the globalConfigInfo group for the current user and caches it on success;
        // onFail does nothing, so on any failure the previously cached config stays as it was.
        CommonModel.getCommonConfig("globalConfigInfo", UserManager.getUserId(MyApp.getInstance()))
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<ResultCommonConfig>() {
                    override fun onSuccess(t: ResultCommonConfig) {
                        CommonConfigManager.saveCommonConfig(MyApp.getInstance(), t)
                    }

                    override fun onFail(throwable: Throwable?) {

                    }
                })
    }

    /**
     * The user id is forwarded unchanged as the user_id query parameter.
     */
    fun isGroupUseup(user_id:Int): Observable<HttpResult<ResultClassInfo>> {
       return commApi.isGroupUseup(user_id)
               .compose(RxSchedulerHelper.io_main<HttpResult<ResultClassInfo>>())

    }

    fun getUpdateInfo(): Observable<HttpResult<ResultAppUpdateInfo>> {
          // Sends device_type as the fixed value 1.
          return commApi.getUpdateInfo(device_type = 1)
                  .compose(RxSchedulerHelper.io_main<HttpResult<ResultAppUpdateInfo>>())
    }

}
