/*
 * Runs a settings screen. On creation it fills in the protected phone, the cache size, the WeChat
 * binding label, the feedback switch and the version text, then handles row clicks in onClick.
 * Remote and disk work runs in Rx chains bound to the DESTROY lifecycle event, so their callbacks
 * stop once the screen is destroyed. Results update the views and the user entity stored through
 * UserManager. WeChat binding has two stages: doAuthorization fetches platform info through
 * UMShareAPI and hands the result to doBindWeChat, which saves the entity and posts nickname and
 * avatar events. EventBus registration lets phone and WeChat change events from other screens
 * refresh the labels here.
 */
package com.telrilio.english.module.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PathUtils
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.event.ChangePhoneEvent
import com.telrilio.english.event.ChangeWeChatEvent
import com.telrilio.english.event.ChangeHeadImgEvent
import com.telrilio.english.event.ChangeNicknameEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.common.bean.ResultAppUpdateInfo
import com.telrilio.english.module.user.ChangeBindWechatActivity
import com.telrilio.english.module.user.LoginActivity
import com.telrilio.english.module.user.bean.ThirdUserInfo
import com.telrilio.english.module.user.bean.UserBindingInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.SystemProfileUtils
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.IntentUtil
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.SwitchView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.analytics.MobclickAgent
import com.umeng.message.IUmengCallback
import com.umeng.message.PushAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.lzh.framework.updatepluginlib.UpdateBuilder

class SettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any click can reach onClick, which checks the WeChat install
     * through it; doAuthorization also fetches platform info through it.
     */
    private lateinit var mShareAPI: UMShareAPI
    /**
     * Holds the latest logout dialog so onDestroy can dismiss it if it is still showing.
     */
    var loginOutDialog:MaterialDialog?=null
    /**
     * Holds the latest cache-type dialog for the same dismissal in onDestroy.
     */
    var clearCacheDialog:MaterialDialog?=null

    companion object {
        /**
         * Starts the screen with a plain intent; no extras are passed.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JLog.e("SettingActivity", PathUtils.getExternalAppFilesPath())
        setContentViewWithCenterToolbar(R.layout.activity_setting)
        // Registers before any change event can arrive, so the @Subscribe handlers below receive
        // events posted while the screen is alive.
        EventBus.getDefault().register(this)
        setCenterTitle("设置")
        mShareAPI = UMShareAPI.get(this)
        // Sets isNeedAuthOnGetUserInfo to true on the share config before doAuthorization can call
        // getPlatformInfo.
        mShareAPI.setShareConfig(UMShareConfig().apply { isNeedAuthOnGetUserInfo(true) })
        // May be null; updateWeChatBindStatus treats null as unbound.
        val userEntity = UserManager.getUserEntity(this)
        findViewById<TextView>(R.id.tv_phone).text = UserManager.getProtectPhone(this)
        updateCacheSize()
        updateWeChatBindStatus(userEntity)
        initFeedBackSwitch()
        val versionName = AppUtils.getAppVersionName()
        // A null or empty version name leaves the label blank; otherwise it is prefixed, e.g.
        // "1.2.0" shows as "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = if (TextUtils.isEmpty(versionName)) "" else "V$versionName"
        findViewById<TextView>(R.id.btn_logout).setOnClickListener {
            // A new dialog is built on each click, and only the most recent one is kept.
            loginOutDialog = MaterialDialog.Builder(this)
                .title(R.string.remind)
                .content("确定退出?")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive { _, _ ->
                    UserModel.userApi.logout()
                        .compose(RxSchedulerHelper.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                            // Local sign-out and the analytics profile sign-off happen when
                            // BaseSubscriber reports that loading finished.
                            override fun onLoadFinish() {
                                super.onLoadFinish()
                                UserManager.loginOut(this@SettingActivity)
                                    .subscribe(Action { }, Consumer { })
                                MobclickAgent.onProfileSignOff()
                            }

                            override fun onSuccess(t: Any?) {
                            }

                            override fun onFail(throwable: Throwable?) {
                            }
                        })
                }
                .build()
            loginOutDialog?.show()
        }
    }

    /** 判断通知是否开启  */
    fun isNotificationEnabled(context:Context):Boolean {
        // Starts at false, so an exception from the compat lookup is reported as notifications
        // off.
        var isOn=false
        try {
            isOn = NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e:Exception) {
        }
        return isOn
    }


    /**
     * EventBus calls this for each posted ChangeWeChatEvent and refreshes the label from the
     * entity the event carries.
     */
    @Subscribe
    fun onReceiveEvent(changeWeChatEvent: ChangeWeChatEvent) {
        updateWeChatBindStatus(changeWeChatEvent.userEntity)
    }

    /**
     * Shows the phone string from the event exactly as given, while onCreate shows the protected
     * form from UserManager.
     */
    @Subscribe
    fun onReceiveEvent(changePhoneEvent: ChangePhoneEvent) {
        findViewById<TextView>(R.id.tv_phone).text = changePhoneEvent.phone
    }

    /**
     * 系统通知设置
     */
    private fun initNotification() {
        // The switch starts from the preference read by SystemProfileUtils and is moved again only
        // after the push SDK confirms a change.
        val isOpen = SystemProfileUtils.isNotificationOpen(this)
        val instance = PushAgent.getInstance(this)
        findViewById<SwitchView>(R.id.switch_notification).toggleSwitch(isOpen)
        findViewById<SwitchView>(R.id.switch_notification).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView?) {
                // The preference and the switch change only in onSuccess; onFailure leaves both as
                // they were.
                instance.enable(object : IUmengCallback {
                    override fun onSuccess() {
                        SystemProfileUtils.changeNotification(this@SettingActivity, true)
                        findViewById<SwitchView>(R.id.switch_notification).toggleSwitch(true)
                        isNotificationEnabled(this@SettingActivity)
                        JLog.e("initNotification","开启成功")
                    }

                    override fun onFailure(p0: String?, p1: String?) {
                    }

                })

            }

            override fun toggleToOff(view: SwitchView?) {
                instance.disable(object : IUmengCallback {
                    override fun onSuccess() {
                        SystemProfileUtils.changeNotification(this@SettingActivity, false)
                        findViewById<SwitchView>(R.id.switch_notification).toggleSwitch(false)
                        JLog.e("initNotification","关闭成功")
                    }

                    override fun onFailure(p0: String?, p1: String?) {
                    }
                })

            }
        })
    }

    /**
     * 反馈开关设置
     */
    private fun initFeedBackSwitch() {
        val userEntity = UserManager.getUserEntity(this)
        if (userEntity != null) {
            // A status of 0 means the switch is on and any other value means off; a missing
            // userInfo counts as 0. For example, status 1 gives false.
            val feedbackStatus: Boolean = (userEntity.userInfo?.feedbackStatus ?: 0) == 0
            findViewById<SwitchView>(R.id.switch_feedback).setOpened(feedbackStatus)
            findViewById<SwitchView>(R.id.switch_feedback).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                override fun toggleToOn(switchView: SwitchView?) {
                    // Changes the captured entity in place before the request; the entity is saved
                    // only when the request succeeds.
                    userEntity.userInfo?.feedbackStatus = 0
                    modifyFeedBack(userEntity)
                }

                override fun toggleToOff(switchView: SwitchView?) {
                    userEntity.userInfo?.feedbackStatus = 1
                    modifyFeedBack(userEntity)
                }
            })
        }
    }

    private fun modifyFeedBack(userEntity: UserEntity) {
        // Reads back the value the switch handler just set, or 0 when userInfo is null.
        val flag: Int = userEntity.userInfo?.feedbackStatus ?: 0
        // Only the eighth argument carries a value; the seven nulls go to the other profile
        // fields.
        UserModel.userApi.modifyUserProfile(null, null, null, null, null, null, null, flag)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                override fun onSuccess(t: Any?) {
                    // Sets the switch again from the sent flag, e.g. flag 1 turns it off.
                    findViewById<SwitchView>(R.id.switch_feedback).toggleSwitch(flag == 0)
                    UserManager.saveUserEntity(this@SettingActivity, userEntity)
                }
            })

    }

    private fun updateCacheSize() {

        // Measures the total size on the io scheduler and delivers the result on the main thread.
        getTotalCacheSize().subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : SingleObserver<Long> {

                override fun onError(e: Throwable) {
                    // On error the label is cleared instead of keeping an old size; the safe call
                    // covers a missing view.
                    findViewById<TextView>(R.id.tv_cache_size)?.text = null
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: Long) {
                    // Converts the byte count to a readable unit with ConvertUtils, so 1048576
                    // bytes is shown in megabytes.
                    findViewById<TextView>(R.id.tv_cache_size)?.text = ConvertUtils.byte2FitMemorySize(t)
                }
            })
    }

    fun updateWeChatBindStatus(userEntity: UserEntity?) {
        // Comparing with true sends a null entity, null userInfo or null flag to the unbound
        // branch.
        if (userEntity?.userInfo?.isBindWeChat == true) {
            findViewById<TextView>(R.id.tv_weChat_nickname).isSelected = true
            val nickName = userEntity.userBindingInfo?.nickname
            // A bound account with no stored nickname shows a fixed bound label.
            findViewById<TextView>(R.id.tv_weChat_nickname).text = if (TextUtils.isEmpty(nickName)) "已绑定" else nickName
        } else {
            findViewById<TextView>(R.id.tv_weChat_nickname).isSelected = false
            findViewById<TextView>(R.id.tv_weChat_nickname).text = "去绑定"
        }
    }

    fun onClick(view: View) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        when (view.id) {
            R.id.layout_bindPhone -> LoginActivity.start(this, 5)
            R.id.layout_version -> getUpdateInfo()
            R.id.layout_agreement -> WebViewActivity.start(this, Constant.StaticHtml.USER_AGREEMENT)
            R.id.layout_bindWechat -> {
                // WeChat must be installed. An existing binding opens the change-binding screen
                // with the stored nickname; otherwise authorization starts.
                if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    if (UserManager.isBindWeChat(this)) {
                        val userEntity = UserManager.getUserEntity(this)
                        ChangeBindWechatActivity.start(this, userEntity?.userBindingInfo?.nickname)
                    } else {
                        doAuthorization()
                    }
                } else {
                    ToastUtil.toast(this, "您还没有安装微信")
                }
            }
            R.id.layout_clear_cache -> {
                // Loads per-type cache info off the main thread and lists it in a single-choice
                // dialog. Each item shows the title and the formatted size on two lines.
                getCacheSize(this)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : SingleObserver<List<CacheInfo>?> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onSuccess(list: List<CacheInfo>) {
                            val materialDialog = MaterialDialog.Builder(this@SettingActivity)
                                .title("清除缓存")
                                .items(list.map { "${it.title}\n${ConvertUtils.byte2FitMemorySize(it.cacheSize)}" })
                                .itemsCallbackSingleChoice(0) { _, _, which, _ ->
                                    val cacheInfo = list[which]
                                    // Picking an item clears that type at once. The stored
                                    // cacheType value is mapped through CacheType.parse, and
                                    // returning true accepts the choice.
                                    clearCache(CacheType.parse(cacheInfo.cacheType))
                                    true
                                }
                                .positiveText("确定")
                                .negativeText("取消")
                                .onPositive { _, _ ->
                                }
                                .show()
                            clearCacheDialog=materialDialog
                        }

                        override fun onError(e: Throwable) {
                            ToastUtil.toast(this@SettingActivity, "清理失败")
                        }
                    })
            }
            R.id.layout_help_feedback -> {
                FeedBackActivity.start(this)
            }
            R.id.layout_rate -> {
                IntentUtil.openMarket(this)
            }
        }
    }

    fun getUpdateInfo() {
        CommonModel.getUpdateInfo()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ResultAppUpdateInfo>() {
                override fun onSuccess(t: ResultAppUpdateInfo) {
                    // The updater runs only when the server's new_version_code is strictly greater
                    // than the installed code; equal codes, e.g. 42 and 42, show the up-to-date
                    // toast.
                    if (t.appInitInfo.new_version_code > AppUtils.getAppVersionCode()) {
                        UpdateBuilder.create()
                            .check()
                    } else {
                        ToastUtil.toast(this@SettingActivity, "已是最新版本")
                    }
                }

                override fun onFail(throwable: Throwable?) {
                    ToastUtil.toast(this@SettingActivity, "获取失败，稍后再试...")
                }
            })
    }

    fun clearCache(cacheType: CacheType) {
        // The progress dialog opens before subscribing and is dismissed in both onComplete and
        // onError.
        getProgressDialog(false).show()
        UserManager.clearCache(cacheType)
            .compose(bindUntilEvent<Any>(ActivityEvent.DESTROY))
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    dismissProgressDialog()
                    ToastUtil.toast(this@SettingActivity, "清理成功")
                    // Measures the total again so the label reflects what was just cleared.
                    updateCacheSize()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    dismissProgressDialog()
                    ToastUtil.toast(this@SettingActivity, "清理失败")
                }
            })
    }

    private fun doAuthorization() {
        // onStart shows progress and every later callback dismisses it; only onComplete goes on to
        // binding.
        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
                getProgressDialog(false).show()
            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>?) {
                dismissProgressDialog()
                // Builds ThirdUserInfo from the raw map the SDK returns, which may be null;
                // ThirdUserInfo.from receives it unchanged.
                doBindWeChat(ThirdUserInfo.from(data))
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                dismissProgressDialog()
                ToastUtil.toast(this@SettingActivity, "授权失败")
                JLog.e("mShareAPI", "onError:${t.message}")
                // Sends the throwable to crash reporting with a fixed numeric code.
                CrashReportHelper.catchException(t, 105347)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                dismissProgressDialog()
                JLog.e("mShareAPI", "onCancel")
            }
        })
    }

    private fun doBindWeChat(thirdUserInfo: ThirdUserInfo) {
        // The value 2 is passed as the platform argument here and is also the token added to
        // bind_status on success.
        UserModel.bindThirdPlatform(thirdUserInfo, 2)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                override fun onSuccess(any: Any?) {
                    val userEntity = UserManager.getUserEntity(this@SettingActivity)
                    // bind_status is comma-separated. For example, "1" becomes the list 1 and 2
                    // and is saved as "1,2"; a list that already holds "2" is unchanged; a null
                    // status becomes "2".
                    val bindStatus = (userEntity?.userInfo?.bind_status?.split(",") ?: arrayListOf()).toMutableList()
                    if (!bindStatus.contains(2.toString())) {
                        bindStatus.add(2.toString())
                    }
                    val nickname = thirdUserInfo.nickname
                    val avatar = thirdUserInfo.avatar
                    // Replaces the stored nickname and avatar with the WeChat ones, then saves and
                    // posts events so other screens refresh; the label here is updated directly.
                    userEntity?.userInfo?.nickname = nickname
                    userEntity?.userInfo?.avatar = avatar
                    userEntity?.userInfo?.bind_status = TextUtils.join(",", bindStatus)
                    // Replaces the whole binding info with one holding only the WeChat nickname.
                    userEntity?.userBindingInfo = UserBindingInfo(thirdUserInfo.nickname)
                    UserManager.saveUserEntity(this@SettingActivity, userEntity)
                    EventBus.getDefault().post(ChangeNicknameEvent(nickname))
                    EventBus.getDefault().post(ChangeHeadImgEvent(avatar))
                    updateWeChatBindStatus(userEntity)
                    ToastUtil.toast(this@SettingActivity, "绑定微信成功")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to UMShareAPI so the SDK can finish the authorization started in
        // doAuthorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share API and dismisses any dialog still held, so none outlives the
        // activity window.
        UMShareAPI.get(this).release()
        loginOutDialog?.dismiss()
        clearCacheDialog?.dismiss()
    }
}
