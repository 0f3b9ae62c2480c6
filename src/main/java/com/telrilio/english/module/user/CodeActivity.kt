/*
 * Drives the SMS verification-code step shared by several account flows. The caller's loginType
 * selects what happens once the code box is full: 1 logs in, 2 to 4 bind a phone to a third-party
 * account, and 5 changes the bound phone. Login and binding share one subscriber that hands the
 * returned UserEntity to UserManager. A LoginEvent received over EventBus closes this screen.
 * Leaving is guarded by a confirmation dialog that onDestroy dismisses if it is still showing.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.BuildConfig
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangePhoneEvent
import com.telrilio.english.event.LoginEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.setting.SettingActivity
import com.telrilio.english.module.user.bean.ExtraInfo
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.jkb.vcedittext.VerificationAction
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.StringUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.AuthCodeButton
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login_code.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CodeActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads back. thirdUserInfo is
         * only needed for the binding types, so it defaults to null.
         */
        fun start(context: Context, loginType: Int, phone: String, extraInfo: ExtraInfo?, thirdUserInfo: ThirdUserInfo? = null) {
            val intent = Intent(context, CodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("loginType", loginType)
            intent.putExtra("login_extra_data", extraInfo)
            intent.putExtra("third_login", thirdUserInfo)
            context.startActivity(intent)
        }
    }

    private var extraInfo: ExtraInfo? = null

    var confirmDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_code)
        EventBus.getDefault().register(this)
        login_toolbar.setNavigationOnClickListener { onBackPressed() }
        val phone = intent.getStringExtra("phone")
        // A missing loginType falls back to 1, so the screen behaves as a plain login.
        val loginType = intent.getIntExtra("loginType", 1)
        val thirdUserInfo = intent.getParcelableExtra<ThirdUserInfo>("third_login")
        this.extraInfo = intent.getParcelableExtra("login_extra_data")
        loginTitleView.setText("请填写验证码", "验证码已发送至手机 $phone")

        // Only release builds start the resend countdown on entry. Other builds leave the button
        // idle until it is tapped.
        if (BuildConfig.BUILD_TYPE == "release") authCodeButton.start()
        et_code.setOnVerificationCodeChangedListener(object:VerificationAction.OnVerificationCodeChangedListener{
            override fun onVerCodeChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onInputCompleted(code: CharSequence?) {
                KeyBoardUtils.closeKeybord(this@CodeActivity, et_code)
                // Any loginType outside 1 to 5 makes a completed code do nothing.
                when (loginType) {
                    1 -> doLogin(phone, code.toString(), extraInfo)
                    2, 3, 4 -> doBindPhone(loginType, phone, code.toString(), extraInfo, thirdUserInfo)
                    5 -> doChangePhone(phone, code.toString())
                }
            }
        })

        authCodeButton.setOnAuthClickListener(object : AuthCodeButton.OnClickListener {
            override fun onclickAuthCode() {
                // Requests a new code with the same phone and loginType. The countdown restarts
                // only after the request succeeds.
                UserModel.sendCode(phone, loginType).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)){
                    override fun onSuccess(t: Any?) {
                        authCodeButton.start()
                    }

                    override fun onFail(throwable: Throwable?) {
                        super.onFail(throwable)
                    }
                })
            }
        })
        et_code.requestFocus()
    }

    /**
     * Registered in onCreate, so any LoginEvent posted while this screen exists finishes it.
     */
    @Subscribe
    fun onReceivedLoginEvent(loginEvent: LoginEvent) {
        finish()
    }

    private fun doBindPhone(loginType: Int, phone: String, code: String, extraInfo: ExtraInfo?, thirdUserInfo: ThirdUserInfo) {
        UserModel.bindPhoneV2(loginType, phone, code, extraInfo, thirdUserInfo)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(loginSubscriber())
    }

    private fun doLogin(phone: String, code: String, extraInfo: ExtraInfo?) {
        UserModel.login(phone, code, extraInfo).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(loginSubscriber())
    }

    private fun doChangePhone(phone: String, code: String) {
        // Unlike the UserModel calls, this request applies its own io/main schedulers before being
        // bound to DESTROY.
        UserModel.userApi.changeBinding(1, phone, code)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onSuccess(t: UserEntity?) {
                        ToastUtil.toast(this@CodeActivity, "更换绑定成功")
                        // Listeners receive the masked form of the phone, not the raw number.
                        EventBus.getDefault().post(ChangePhoneEvent(StringUtils.hidePhone(phone)))
                        val userEntity = UserManager.getUserEntity(this@CodeActivity)
                        // The cached user is updated in place and saved again. If there is no
                        // cached entity, the safe calls skip the mobile update.
                        userEntity?.userInfo?.mobile = phone
                        UserManager.saveUserEntity(this@CodeActivity, userEntity)
                        SettingActivity.start(this@CodeActivity)
                    }
                })
    }

    /**
     * A new subscriber with its own progress dialog is built for each login or bind request.
     */
    private fun loginSubscriber() = object : BaseSubscriber<UserEntity>(getProgressDialog("正在登录,请稍后...")) {
        override fun onSuccess(t: UserEntity?) {
            MobclickAgent.onProfileSignIn(t?.userInfo?.mobile)
            UserManager.doWhenLoginSuccess(this@CodeActivity, t)
        }

        override fun onFail(throwable: Throwable?) {
            super.onFail(throwable)
            // Only an APiException clears the entered code so the user can type it again. Other
            // failures leave it in place.
            if (throwable is APiException) {
                et_code.editableText.clear()
            }
        }
    }


    /**
     * The real back navigation runs only from the positive button. The dialog is kept in a field
     * so onDestroy can dismiss it.
     */
    override fun onBackPressed() {
        KeyBoardUtils.closeKeybord(this, et_code)
        confirmDialog = MaterialDialog.Builder(this)
                .content("验证码的短信可能有延迟，确认返回吗？")
                .positiveText("确定")
                .negativeText("等待")
                .onPositive { _, _ -> super.onBackPressed() }.show()
    }

    override fun onDestroy() {
        // A dialog still showing is dismissed before teardown so it does not outlive the activity.
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            confirmDialog?.dismiss()
        }
        super.onDestroy()
        authCodeButton.stop()
    }
}
