package com.telrilio.english.common

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import com.blankj.utilcode.util.Utils
import com.dorlaria.pay.wechat.WeChatAppId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmemex.netlibrary.HttpResult
import com.melmemex.utils.EasyPreference
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.music.CacheManager
import com.telrilio.english.push.PushUtil
import com.telrilio.english.module.common.bean.ResultAppUpdateInfo
import com.telrilio.english.utils.AppBackgroundMonitor
import com.telrilio.english.utils.SwitchEnv

import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.model.Update

open class MyApp : Application(), WeChatAppId {

    /**
     * Tells whether the app is in the background; registered for the activity callbacks.
     */
    val mBackgroundMonitor = AppBackgroundMonitor()

    /**
     * The API base URL: the one SwitchEnv saved, else the release server. Read at each access.
     */
    val mApiUrl: String
        get() = SwitchEnv().getCurApiUrl(this).ifEmpty { API_URL }

    /**
     * The base URL of the H5 pages, chosen the same way as mApiUrl.
     */
    val mWebUrl: String
        get() = SwitchEnv().getCurWebUrl(this).ifEmpty { WEB_URL }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        registerActivityLifecycleCallbacks(mBackgroundMonitor)
        CacheManager.init(this)
        CrashReportHelper.init(this, BUGLY_APP_ID)
        // The update check (MainActivity on start, and any response with code 205) asks the same
        // endpoint as the settings screen and offers the version it names.
        UpdateConfig.getConfig()
            .setUrl(mApiUrl + "comm/app/init?device_type=1")
            .setUpdateParser { response ->
                val result: HttpResult<ResultAppUpdateInfo> = Gson().fromJson(response,
                    object : TypeToken<HttpResult<ResultAppUpdateInfo>>() {}.type)
                Update().apply { versionCode = result.result?.appInitInfo?.new_version_code ?: 0 }
            }
        // The push host's device token, which MainActivity uploads.
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                EasyPreference.get(this@MyApp, "DEVICE_TOKEN").addString("DEVICE_TOKEN_KEY", deviceToken).commit()
            }

            override fun onFailure(code: String, message: String) {}
        })
        // A tapped push goes to PushUtil, which keeps it for MainActivity while no one is logged in.
        PushAgent.getInstance(this).setNotificationClickHandler(object : UmengNotificationClickHandler() {
            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                // The host hands no activity: PushUtil's screens open in a new task.
                PushUtil().parsePush(object : ContextWrapper(context) {
                    override fun startActivity(intent: Intent) = super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }, msg.custom)
            }
        })
    }

    override fun getAppId(): String = WECHAT_APP_ID

    companion object {
        private const val API_URL = "https://api.release.example/"
        private const val WEB_URL = "https://web.release.example/"
        private const val BUGLY_APP_ID = "<BUGLY_APP_ID>"
        private const val WECHAT_APP_ID = "<WECHAT_APP_ID>"

        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance(): MyApp = instance
    }
}
