/*
 * Hosts the third-party sign-in choices (WeChat, QQ, Sina) and a mobile-number login button. At
 * creation it reads install attribution from ShareInstall into extraInfo, which is later handed to
 * LoginActivity. A third-party button asks UMShareAPI for the user's platform profile, maps the
 * platform to a login type and calls UserModel.thirdLogin. On success UserManager finishes the
 * login, and an API code 415 sends the user on to LoginActivity. The page closes itself when a
 * LoginEvent arrives on EventBus.
 */
package com.telrilio.english.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.event.LoginEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.module.user.LoginActivity
import com.telrilio.english.module.user.bean.ExtraInfo
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.SwitchEnv
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.cutout.CutOutCompat
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.share.ShareUtils
import com.melmemex.utils.ToastUtil
import com.sh.sdk.shareinstall.ShareInstall
import com.sh.sdk.shareinstall.listener.AppGetInfoListener
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_study_learn.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * 使用第三方平台授权登录时进入此页面
 */
class StudyLearnActivity : BaseActivity() {
    companion object {
        /**
         * Pass isNewTask as true when the context is not an Activity, such as a service or the
         * application context, because starting an activity from there needs
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(context: Context, isNewTask: Boolean = false) {
            val intent = Intent(context, StudyLearnActivity::class.java)
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until ShareInstall reports attribution, so a button pressed before that passes
     * null on to LoginActivity.
     */
    private var extraInfo: ExtraInfo? = null

    private lateinit var mShareAPI: UMShareAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_learn)
        // Registering here lets onReceivedLoginEvent close this page once any login completes.
        EventBus.getDefault().register(this)

        CutOutCompat.setCutOut(this, 1)
        // mShareAPI is lateinit and set only here, so doOauthVerify must never run before
        // onCreate.
        mShareAPI = UMShareAPI.get(this)
        //友盟第三方登录新版api需要求要添加单独的设置
        var umShareConfig = UMShareConfig()
        umShareConfig.isNeedAuthOnGetUserInfo(true)
        mShareAPI.setShareConfig(umShareConfig)
        // Attribution arrives asynchronously through appGetInfoListener; onNewIntent repeats this
        // call for intents delivered later.
        ShareInstall.getInstance().getInfo(intent, appGetInfoListener)

        btn_weChat.setOnClickListener {
            doOauthVerify(SHARE_MEDIA.WEIXIN)
        }
        btn_qq.setOnClickListener {
            doOauthVerify(SHARE_MEDIA.QQ)
        }
        btn_sina.setOnClickListener {
            doOauthVerify(SHARE_MEDIA.SINA)
        }
        btn_mobile.setOnClickListener {
            // With no attribution on a first run, the first-run flag is cleared and a synthetic
            // exception is reported under a fixed code before the login screen opens.
            if (extraInfo == null && UserManager.isFirstRunApp(this)) {
                UserManager.invalidateFirstRun(this)
                val exception = NullPointerException()
                CrashReportHelper.catchException(exception, 113331)
            }
            // Login type 1 is the mobile path; the third-party types 2 to 4 are set in
            // doThirdLogin.
            LoginActivity.start(this, 1, extraInfo)
        }
        developFun()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //使用下面的方法将Intent下传
        ShareInstall.getInstance().getInfo(intent, appGetInfoListener)
    }

    /**
     * channelCode is parsed as JSON text. optString yields an empty string for a missing "code" or
     * "channel" key.
     */
    private val appGetInfoListener: AppGetInfoListener = object : AppGetInfoListener {
        override fun onGetInfoFinish(channelCode: String?) {
            JLog.e("登录页面getInfo", channelCode)
            if (TextUtils.isEmpty(channelCode)) {
                return
            }
            val jsonObject = JSONObject(channelCode)
            val code = jsonObject.optString("code")
            val channel = jsonObject.optString("channel")
            // cha stays 0 when channel is empty or not numeric. For example, "1" gives 1 and "abc"
            // gives 0, and both pass the cha < 2 test below, while "3" does not.
            var cha = 0
            if (!channel.isNullOrEmpty()) {
                try {
                    cha = channel.toInt()
                } catch (e: NumberFormatException) {
                }
            }

            // Stored even when code is empty, so LoginActivity still receives the channel.
            extraInfo = ExtraInfo(code, channel)
            //code不为空且channel小于2时，给服务器注册该安装
            if (!TextUtils.isEmpty(code)) {
                if (cha < 2) {
                    // The invite registration result is ignored by EmptySubscriber and is not tied
                    // to this activity's lifecycle.
                    UserModel.userApi.inviteregister(code).compose(RxSchedulerHelper.io_main()).subscribe(EmptySubscriber())
                }
            }
        }
    }

    private fun doOauthVerify(shareMedia: SHARE_MEDIA) {
        // The auth request is skipped with a toast when the platform app is not installed.
        if (mShareAPI.isInstall(this, shareMedia)) {
            mShareAPI.getPlatformInfo(this, shareMedia, object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA) {
                    JLog.e("mShareAPI", "onStart")
                    getProgressDialog(false).show()
                }

                override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: MutableMap<String, String>?) {
                    dismissProgressDialog()
                    JLog.e("doOauthVerify", map.toString())
                    // shareMedia from the enclosing call is used instead of the callback's
                    // share_media.
                    doThirdLogin(shareMedia, ThirdUserInfo.from(map))
                }

                override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                    dismissProgressDialog()
                    ToastUtil.toast(this@StudyLearnActivity, "授权失败")
                    CrashReportHelper.catchException(throwable, 105346)
                    JLog.e("mShareAPI", "onError:" + throwable.message)
                }

                override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
                    dismissProgressDialog()
                    JLog.e("mShareAPI", "onCancel")
                }
            })
        } else {
            ToastUtil.toast(this, "您还没有安装" + ShareUtils.getAppName(shareMedia))
        }
    }

    private fun doThirdLogin(shareMedia: SHARE_MEDIA, thirdUserInfo: ThirdUserInfo) {
        // WeChat maps to 2, QQ to 3 and Sina to 4. Any other platform returns without calling the
        // server.
        val loginType = when (shareMedia) {
            SHARE_MEDIA.WEIXIN -> 2
            SHARE_MEDIA.QQ -> 3
            SHARE_MEDIA.SINA -> 4
            else -> {
                return
            }
        }
        UserModel.thirdLogin(thirdUserInfo, loginType)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onSuccess(userEntity: UserEntity?) {
                        UserManager.doWhenLoginSuccess(this@StudyLearnActivity, userEntity)
                    }

                    override fun onApiError(apiException: APiException?) {
                        //415，进入登录页面
                        if (apiException != null && apiException.code == 415) {
                            if (extraInfo == null && UserManager.isFirstRunApp(this@StudyLearnActivity)) {
                                UserManager.invalidateFirstRun(this@StudyLearnActivity)
                                val exception = NullPointerException()
                                CrashReportHelper.catchException(exception, 113330)
                            }
                            // loginType and thirdUserInfo are forwarded so LoginActivity can
                            // finish registration for this platform account. Any other API error
                            // falls back to BaseSubscriber's handling.
                            LoginActivity.start(this@StudyLearnActivity, loginType, extraInfo, thirdUserInfo)
                        } else {
                            super.onApiError(apiException)
                        }

                    }
                })
    }

    @Subscribe
    fun onReceivedLoginEvent(loginEvent: LoginEvent) {
        //登录完成关闭此页面
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets UMShareAPI deliver the outcome of the platform auth screen to
        // the UMAuthListener in doOauthVerify.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what UMShareAPI holds for this activity.
        UMShareAPI.get(this).release()
    }

    fun developFun() {
        // The environment panel becomes visible only in debug builds and shows the current API
        // URL.
        if (AppUtils.isAppDebug()) {
            env_layout.visibility = View.VISIBLE
            env_url.text = MyApp.getInstance().mApiUrl
        }
        env_prompt.setOnClickListener { SwitchEnv().showSwithcer(this, object : SwitchEnv.SwitchCallback {
            override fun switchEnv(apiUrl: String, webUrl: String) {
            }
        }) }
    }
}
