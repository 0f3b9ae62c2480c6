/*
 * Collects a phone number and passes it, together with the login type, extra info and third-party
 * user info read from the launching intent, to CodeActivity. The title text and whether the
 * agreement link is shown depend on the login type and on whether a third-party unionId is
 * present. The send button is enabled only while the input is exactly 11 characters long. Release
 * builds request a code through UserModel first and open CodeActivity only on success. The screen
 * registers on EventBus in onCreate and finishes on any LoginEvent.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View

import com.telrilio.english.BuildConfig
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.LoginEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.user.bean.ExtraInfo
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.model.UserModel
import com.melmemex.app.BaseActivity
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.ViewUtils
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginActivity : BaseActivity(), View.OnFocusChangeListener {

    /**
     * Stays 1 when the intent carries no "loginType" extra; it is forwarded unchanged to sendCode
     * and CodeActivity.
     */
    private var loginType: Int = 1
    private var extraInfo: ExtraInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        EventBus.getDefault().register(this)
        login_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setNavigationBack(login_toolbar)
        et_phone.onFocusChangeListener = this
        et_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                enableNextButton()
            }
        })
        // These keys must match the ones written in start, or the defaults (1 and null) are used.
        loginType = intent.getIntExtra("loginType", 1)
        extraInfo = intent.getParcelableExtra("login_extra_data")
        val thirdUserInfo = intent.getParcelableExtra<ThirdUserInfo>("third_login")
        // Type 5 changes the bound phone number, so the agreement is hidden
        if (loginType == 5) {
            tv_agreement.switchVisible(false)
            val protectPhone = UserManager.getProtectPhone(this)
            loginTitleView.setText("更换手机号绑定", if (!protectPhone.isNullOrBlank()) "当前手机号 $protectPhone" else null)
        } else {
            tv_agreement.switchVisible(true)
            ViewUtils.setSpan(tv_agreement, R.string.agreement) {
                WebViewActivity.start(this, Constant.StaticHtml.USER_AGREEMENT)
            }
            // isEmpty is true both for a null thirdUserInfo and for a null or empty unionId, so
            // either case shows the plain login title.
            if (!TextUtils.isEmpty(thirdUserInfo?.unionId)) {
                loginTitleView.setText("绑定手机号", "为了你的账号安全，请绑定手机号")
            } else {
                loginTitleView.setText("手机号登录")
            }
        }
        btn_sendCode.setOnClickListener {
            val phone = et_phone.text.toString()
            // An empty field does nothing, though the disabled button normally already prevents
            // this.
            if (TextUtils.isEmpty(phone)) return@setOnClickListener
            KeyBoardUtils.closeKeybord(this, et_phone)
            // Non-release builds skip the SMS request
            if (BuildConfig.BUILD_TYPE != "release") {
                CodeActivity.start(this@LoginActivity, loginType, phone, extraInfo, thirdUserInfo)
            } else {
                sendCode(phone, loginType, thirdUserInfo)
            }
        }
        et_phone.requestFocus()
    }

    private fun sendCode(phone: String, loginType: Int, thirdUserInfo: ThirdUserInfo?) {
        // bindUntilEvent(DESTROY) drops the subscription when the activity is destroyed, so a late
        // success does not open CodeActivity from a dead screen.
        UserModel.sendCode(phone, loginType)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                override fun onSuccess(t: Any?) {
                    CodeActivity.start(this@LoginActivity, loginType, phone, extraInfo, thirdUserInfo)
                }
            })
    }

    /**
     * Registered on et_phone, so requestFocus at the end of onCreate also sets the initial button
     * state.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        enableNextButton()
    }

    private fun enableNextButton() {
        // A null text compares as null == 11, which is false, so the button stays disabled; 10
        // characters disable it and 11 enable it.
        btn_sendCode.isEnabled = et_phone.text?.length == 11
    }

    /**
     * Any posted LoginEvent closes this screen, which lets a successful login elsewhere remove it
     * from the back stack.
     */
    @Subscribe
    fun onReceivedLoginEvent(loginEvent: LoginEvent) {
        finish()
    }

    companion object {
        fun start(context: Context, loginType: Int, extraInfo: ExtraInfo? = null, thirdUserInfo: ThirdUserInfo? = null) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("third_login", thirdUserInfo)
            intent.putExtra("loginType", loginType)
            intent.putExtra("login_extra_data", extraInfo)
            context.startActivity(intent)
        }
    }
}
