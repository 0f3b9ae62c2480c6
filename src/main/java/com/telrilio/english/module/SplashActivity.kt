/*
 * Launch screen. On create it stores the version code and, when logged in, refreshes the saved
 * profile and per-course progress; it also saves the study-plan config. None of these requests
 * holds up navigation. Navigation depends only on the four permissions in `necessaryPermission`:
 * once all are held, a 2-second timer routes to `MainActivity` or `StudyLearnActivity` and
 * finishes. Denials loop through a dialog, a new request or the app-details screen until
 * permission is granted or the app is closed.
 */
package com.telrilio.english.module

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.bean.ResultCommonConfig
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.SystemProfileUtils
import com.melmemex.cutout.CutOutCompat
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.AppUtils
import com.melmemex.utils.IntentUtil
import com.umeng.message.UmengNotifyClickActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.TimeUnit

class SplashActivity : UmengNotifyClickActivity(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initStateBar()
        SystemProfileUtils.saveCurrentVersion(this, AppUtils.getVersionCode(this))
        CutOutCompat.setCutOut(this, 1)
        // The profile refresh runs only for logged-in users, and its failure callbacks are empty,
        // so the splash carries on either way.
        if (UserManager.isLogin(this)) {
            // 更新签到时间
            CommonModel.getCheckInTime()
            UserModel.userApi.getUserProfile()
                    .compose(RxSchedulerHelper.io_main())
                    .subscribe(object : BaseSubscriber<UserEntity>() {
                        override fun onSuccess(t: UserEntity?) {
                            UserManager.saveUserEntity(this@SplashActivity, t)
                            // Each progress entry with a `course_id` is saved under a `CourseInfo`
                            // built from that id and an empty string; entries without a
                            // `course_id` are skipped.
                            t?.userProgressList?.forEach {
                                it.userProgressInfo?.course_id?.let { course_id ->
                                    UserManager.saveCurrentProgress(this@SplashActivity, CourseInfo(course_id, ""), it.userProgressInfo)
                                }
                            }
                        }

                        override fun onFail(throwable: Throwable?) {
                        }

                        override fun onApiError(apiException: APiException?) {
                        }

                    })
        }
        // 获取学习计划配置
        CommonModel.getWordsStudyPlanConfigInfo()
                .subscribe(object: BaseSubscriber<ResultCommonConfig>(){
                    // This config fetch runs whether or not the user is logged in and is saved
                    // through `applicationContext`.
                    override fun onSuccess(t: ResultCommonConfig?) {
                        SystemProfileUtils.saveStudyPlanConfig(applicationContext, t?.wordsStudyPlanConfigInfo)
                    }

                    override fun onApiError(apiException: APiException?) {
                    }

                })
        // Called last; this is the only path that leads to navigation.
        requestPermission()
    }

    fun initStateBar() {
        StatusBarCompat.setStatusBarDarkMode(this, false)
        // 0x00000000 is a fully transparent ARGB colour.
        StatusBarCompat.setStatusBarColor(this, 0x00000000)
    }

    /**
     * 已登录且已绑定手机 ---> MainActivity，否则 ---> StudyLearnActivity
     */
    private fun handleNavigation() {
        if (UserManager.isLogin(this)) {
            if (UserManager.isBindPhone(this)) {
                // 已登录，已绑定手机
                MainActivity.start(this)
            } else {
                // 已登录，未绑定手机
                StudyLearnActivity.start(this)
            }
        } else {
            StudyLearnActivity.start(this)
        }
        // `finish()` removes the splash, so going back from the next screen does not return here.
        finish()
    }

    /**
     * Kept so `onDestroy` can cancel a pending timer and stop navigation from a destroyed
     * activity.
     */
    private var navigationDisposable: Disposable? = null

    private val necessaryPermission = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    )

    /**
     * Request code 100 links this method to EasyPermissions, which calls it again once that
     * request is fully granted; it then takes the timer branch.
     */
    @AfterPermissionGranted(100)
    private fun requestPermission() {
        if (EasyPermissions.hasPermissions(this, *necessaryPermission)) {
            // The timer's result is observed on the main thread so `handleNavigation` can start
            // activities; its error handler is empty.
            navigationDisposable = Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread()).subscribe({
                        handleNavigation()
                    }, {
                    })
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_prompt, getString(R.string.app_name)), 100, *necessaryPermission)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onDestroy() {
        navigationDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The dialog cannot be cancelled, so the user must retry or close. Permanently denied
     * permissions open app details with request code 400; otherwise the system request is made
     * again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AlertDialog.Builder(this).setTitle(getString(R.string.remind))
                .setCancelable(false)
                .setMessage(getString(R.string.request_permissions_fail))
                .setPositiveButton(getString(R.string.Permissions_prompt)) { _, _ ->
                    if (EasyPermissions.somePermissionPermanentlyDenied(this@SplashActivity, perms)) {
                        IntentUtil.openAppDetail(this@SplashActivity, 400)
                    } else {
                        requestPermission()
                    }
                }.setNegativeButton(getString(R.string.close_app)) { _, _ ->
                    finish()
                }.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from app details with code 400 re-checks the permissions, and any still
        // missing are requested again.
        if (requestCode == 400) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to EasyPermissions, which dispatches to `onPermissionsGranted`,
        // `onPermissionsDenied` and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and home return true, so back cannot leave the splash; other keys return false
        // without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }

    companion object {
        /**
         * Plain start with no flags or extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }
}
