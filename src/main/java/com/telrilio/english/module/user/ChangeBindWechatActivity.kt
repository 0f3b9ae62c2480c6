/*
 * Lets a user rebind their account to another WeChat login. The screen shows the current nickname
 * passed to start. A button tap, once WeChat is installed and the account is already bound, asks
 * the UMeng SDK for WeChat user info. That info becomes a ThirdUserInfo, is serialized with Gson
 * and sent to changeBinding. On success the stored user entity takes the new user and binding
 * parts, is saved and announced with ChangeWeChatEvent, and the screen closes. onActivityResult
 * forwards results to UMShareAPI, and onDestroy releases it.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.event.ChangeWeChatEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import org.greenrobot.eventbus.EventBus

/**
 * 更换绑定的微信号
 */
class ChangeBindWechatActivity : BaseActivity() {
    private lateinit var mShareAPI: UMShareAPI
    private var materialDialog: MaterialDialog? = null

    companion object {
        /**
         * Passes the nickname under the wechat_nickname extra that onCreate reads back; null is
         * allowed and is shown as 无.
         */
        fun start(context: Context, nickname: String?) {
            val intent = Intent(context, ChangeBindWechatActivity::class.java)
            intent.putExtra("wechat_nickname", nickname)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bind_wechat)

        val toolbar = findViewById<Toolbar>(R.id.login_toolbar)
        setNavigationBack(toolbar)

        val nickname = intent.getStringExtra("wechat_nickname")
        val tv_weChat_id = findViewById<TextView>(R.id.tv_weChat_id)
        tv_weChat_id.text = if (nickname.isNullOrBlank()) {
            "无"
        } else {
            nickname
        }

        // The config turns on authorization for fetching user info, so the getPlatformInfo call in
        // doAuthorization asks the user to authorize.
        mShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        mShareAPI.shareConfig = config

        findViewById<TextView>(R.id.btn_change_bind_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Two guards run before authorizing: WeChat must be installed, and the account
                // must already have a binding to change. Each failure only shows a toast.
                if (mShareAPI.isInstall(this@ChangeBindWechatActivity, SHARE_MEDIA.WEIXIN)) {
                    if (UserManager.isBindWeChat(this@ChangeBindWechatActivity)) {
                        doAuthorization()
                    } else {
                        ToastUtil.toast(this@ChangeBindWechatActivity, "您还没有绑定微信")
                    }
                } else {
                    ToastUtil.toast(this@ChangeBindWechatActivity, "您还没有安装微信")
                }
            }
        })
    }

    /**
     * 授权
     */
    private fun doAuthorization() {
        // The progress dialog shown in onStart is dismissed in each of the other three callbacks.
        // It therefore closes whether the user completes, cancels or the request fails.
        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>?) {
                dismissProgressDialog()
                doBindWeChat(ThirdUserInfo.from(data))
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                dismissProgressDialog()
                JLog.e("mShareAPI", "onCancel")
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                dismissProgressDialog()
                ToastUtil.toast(this@ChangeBindWechatActivity, "授权失败")
                JLog.e("mShareAPI", "onError:" + t.message)
                CrashReportHelper.catchException(t, 105347)
            }

            override fun onStart(platform: SHARE_MEDIA) {
                getProgressDialog(false).show()
            }
        })
    }

    private fun doBindWeChat(thirdUserInfo: ThirdUserInfo) {
        // If Gson throws JsonParseException, json is null and the request still goes out, carrying
        // the unionId with a null json.
        val json = try {
            Gson().toJson(thirdUserInfo)
        } catch (e: JsonParseException) {
            null
        }
        UserModel.userApi.changeBinding(2, thirdUserInfo.unionId, null, json)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<UserEntity>(getProgressDialog(false)) {
                override fun onSuccess(data: UserEntity?) {
                    val entity = UserManager.getUserEntity(this@ChangeBindWechatActivity)

                    val userInfo = data?.userInfo
                    val binding = data?.userBindingInfo

                    // The local entity is updated only when the response carries both userInfo and
                    // userBindingInfo. A partial response leaves the saved data alone, yet the
                    // success toast and finish still run.
                    if (userInfo != null && binding != null) {
                        entity?.userInfo = userInfo
                        entity?.userBindingInfo = binding
                        UserManager.saveUserEntity(this@ChangeBindWechatActivity, entity)
                        EventBus.getDefault().post(ChangeWeChatEvent(entity))
                    }
                    ToastUtil.toast(this@ChangeBindWechatActivity, "更改绑定成功")
                    finish()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding is needed for the WeChat authorization result to reach the UMAuthListener set
        // up in doAuthorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        materialDialog?.dismiss()
        UMShareAPI.get(this).release()
    }
}
