/*
 * Stores the logged-in user as JSON in the "user_profile" preferences and reads values back by
 * reparsing it on each call. Progress per course, exit and custom timestamps, and the protect
 * color share that file, while the first-run flag lives in its own file. Login saves the entity,
 * then posts a LoginEvent and opens the main screen. Logout wipes the user file, stops playback,
 * resets activities and word progress, and returns a Completable that clears cached files only
 * when subscribed.
 */
package com.telrilio.english.common

import android.content.Context
import android.text.TextUtils

import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.telrilio.english.R
import com.telrilio.english.event.LoginEvent
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.StudyLearnActivity
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.repeater.repeaterDocument
import com.telrilio.english.module.repeater.repeaterPlayCacheDocument
import com.telrilio.english.module.setting.CacheType
import com.telrilio.english.module.user.bean.ProgressInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.word.clearAllStudyWordProgress
import com.telrilio.english.module.word.getStudyWordDocument
import com.telrilio.english.music.PlayManager
import com.jiongbull.jlog.JLog
import com.melmemex.app.ActivityStackManager
import com.melmemex.utils.EasyPreference
import com.melmemex.utils.StringUtils
import com.melmemex.utils.ToastUtil
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

object UserManager {
    /**
     * loginOut clears everything in this file, including course progress, timestamps and the
     * protect color.
     */
    const val USERPROFILE = "user_profile"
    const val EXTRA_USERINFO = "userinfo"
    /**
     * This is a separate preferences file, so the first-run flag survives loginOut.
     */
    const val FIRST_ENTER = "first_enter"
    const val PROTECT_COLOR = "protect_color"
    fun saveUserEntity(context: Context, userEntity: UserEntity?) {
        // Nothing is written unless a non-empty token is present, so a null entity or a missing
        // token never overwrites or clears a stored login.
        if (!TextUtils.isEmpty(userEntity?.userTokenInfo?.token)) {
            EasyPreference.get(context, USERPROFILE).addString(EXTRA_USERINFO, Gson().toJson(userEntity)).commit()
            // Each progress entry that has a course id is also stored under its own key. The
            // course name is left empty because getCurrentTopicKey uses only the id.
            userEntity?.userProgressList?.forEach {
                it.userProgressInfo?.course_id?.let { it1 ->
                    saveCurrentProgress(context, CourseInfo(it1, ""), it.userProgressInfo)
                }
            }
            // Reads the id back from the entity that was just saved.
            CrashReport.setUserId(getUserId(context))
        }
    }

    fun updateUserCoin(context: Context, userEntity: UserEntity?) {
        if (userEntity?.userCoinInfo == null) return
        // If no user is stored, entity is null and saveUserEntity writes nothing.
        val entity = getUserEntity(context)
        entity?.userCoinInfo = userEntity.userCoinInfo
        entity?.userProgressList = userEntity.userProgressList
        saveUserEntity(context, entity)
    }

    fun doWhenLoginSuccess(context: Context, userEntity: UserEntity?) {
        // Saving comes before the event and the navigation, so anything that reads the store
        // afterwards sees the new user.
        UserManager.saveUserEntity(context, userEntity)
        CommonModel.getCheckInTime()
        EventBus.getDefault().post(LoginEvent())
        MainActivity.start(context)
    }

    /**
     * Each call reparses the stored JSON. An empty or malformed value yields null, and a malformed
     * one is also logged.
     */
    fun getUserEntity(context: Context): UserEntity? {
        val profile = EasyPreference.get(context, USERPROFILE).getString(EXTRA_USERINFO, "")
        var entity: UserEntity? = null
        try {
            if (!TextUtils.isEmpty(profile)) {
                entity = Gson().fromJson(profile, UserEntity::class.java)
            }
        } catch (e: JsonSyntaxException) {
            JLog.e("getUserEntity", e)
            e.printStackTrace()
        }
        return entity
    }

    fun hasSpecialCourse(context: Context): Boolean {
        return !TextUtils.isEmpty(getUserEntity(context)?.userInfo?.permission)
    }

    fun hasRepeaterPermission(context: Context): Boolean {
        return !TextUtils.isEmpty(getUserEntity(context)?.userPermissionInfo?.repeater_permission)
    }

    fun getToken(context: Context): String {
        // Returns "" when there is no user or no token. isLogin depends on this.
        return getUserEntity(context)?.userTokenInfo?.token ?: ""
    }

    fun getPhone(context: Context): String? {
        return getUserEntity(context)?.userInfo?.mobile
    }

    fun getProtectPhone(context: Context) = StringUtils.hidePhone(getPhone(context))

    fun getUserId(context: Context): String {
        return getUserEntity(context)?.userInfo?.id ?: ""
    }

    /**
     * 是否登录
     */
    fun isLogin(context: Context): Boolean {
        return !TextUtils.isEmpty(getToken(context))
    }

    fun isBindPhone(context: Context): Boolean {
        return if (isLogin(context)) {
            val userEntity = getUserEntity(context)
            !TextUtils.isEmpty(userEntity?.userInfo?.mobile)
        } else {
            false
        }
    }

    fun isBindWeChat(context: Context): Boolean {
        return if (isLogin(context)) {
            val user = getUserEntity(context)
            user?.userInfo?.isBindWeChat ?: false
        } else {
            false
        }
    }

    fun savePhone(context: Context, phone: String) {
        val user = getUserEntity(context)
        // With no stored user nothing is saved. A stored user without a token is also not saved,
        // because of the check in saveUserEntity.
        user?.userInfo?.mobile = phone
        saveUserEntity(context, user)
    }

    /**
     * Preferences and in-memory state are reset immediately. File deletion waits in the returned
     * Completable, which does nothing until it is subscribed.
     */
    fun loginOut(context: Context): Completable {
        PlayManager.getInstance(context).release()
        EasyPreference.get(context, USERPROFILE).clearAll().commit()
        ActivityStackManager.getInstance().clear()
        clearAllStudyWordProgress(context)
        StudyLearnActivity.start(context, true)
        return clearCache()
    }

    fun getCurrentProgress(context: Context, courseInfo: CourseInfo?): ProgressInfo? {
        // A null course gives null, and so does a missing or unparseable entry.
        courseInfo ?: return null
        val profile = EasyPreference.get(context, USERPROFILE)
                .getString(getCurrentTopicKey(courseInfo), "")
        if (!TextUtils.isEmpty(profile)) {
            try {
                return Gson().fromJson(profile, ProgressInfo::class.java)
            } catch (e: JsonSyntaxException) {
            }
        }
        return null
    }

    fun saveCurrentProgress(context: Context, courseInfo: CourseInfo, progressInfo: ProgressInfo?) {
        EasyPreference.get(context, USERPROFILE)
                .addString(getCurrentTopicKey(courseInfo), Gson().toJson(progressInfo))
                .commit()
    }

    fun getCurrentTopicKey(courseInfo: CourseInfo): String {
        // For example, a course with id 5 maps to "userProgressInfo_5".
        return "userProgressInfo_" + courseInfo.id
    }

    /**
     * 清除缓存
     */
    fun clearCache(cacheType: CacheType = CacheType.ALL): Completable {
        // Completable.create is cold: the body runs once per subscription on an io thread, and
        // completion or error is delivered on the main thread.
        val completable = Completable.create {
            // The course-1 directory counts as the standard course. STANDARD_COURSE cleans only
            // it, and OTHER_COURSE cleans every other entry of the course directory.
            val dir = LessonCacheManager.getCourseDocument(1)
            try {
                when (cacheType) {
                    CacheType.STANDARD_COURSE -> {
                        CleanUtils.cleanCustomDir(dir)
                    }
                    CacheType.OTHER_COURSE -> {
                        val files = LessonCacheManager.getCourseDirectory().listFiles()
                        files.forEach {
                            if (it != dir) {
                                CleanUtils.cleanCustomDir(it)
                            }
                        }
                    }
                    CacheType.REPEATER -> {
                        CleanUtils.cleanCustomDir(repeaterDocument)
                        CleanUtils.cleanCustomDir(repeaterPlayCacheDocument)
                    }
                    CacheType.WORD -> {
                        CleanUtils.cleanCustomDir(getStudyWordDocument(MyApp.getInstance()))
                    }
                    CacheType.TEST -> {
                        LessonCacheManager.clear(MyApp.getInstance())
                        CleanUtils.cleanCustomDir(LessonCacheManager.getExamZipDocumentPath())
                    }
                    CacheType.ALL -> {
                        // ALL empties the internal cache and files, the external cache and the
                        // app's external files path, then clears LessonCacheManager.
                        CleanUtils.cleanInternalCache()
                        CleanUtils.cleanInternalFiles()
                        CleanUtils.cleanExternalCache()
                        CleanUtils.cleanCustomDir(PathUtils.getExternalAppFilesPath())
                        LessonCacheManager.clear(MyApp.getInstance())
                    }
                    else -> {

                    }
                }
                it.onComplete()
            } catch (e: Exception) {
                // Any exception thrown while cleaning is passed to the subscriber as an error.
                it.onError(e)
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return completable
    }

    fun onTokenInvalid() {
        ToastUtil.toast(MyApp.getInstance(), R.string.tokenInvalid)
        // Subscribing starts the cache clearing. Both the completion and the error are ignored.
        loginOut(MyApp.getInstance()).subscribe({

        }, {
        })
    }

    /**
     * 保存上次退出的时间
     */
    fun saveExitTime(context: Context) {
        EasyPreference.get(context, USERPROFILE).addLong("last_exit_time", System.currentTimeMillis()).commit()
    }

    /**
     * 获取上次退出的时间
     */
    fun getLastExitTime(context: Context): Long {
        // Returns 0 when no exit has been saved yet.
        return EasyPreference.get(context, USERPROFILE).getLong("last_exit_time", 0)
    }

    fun saveLastTime(context: Context, key: String, time: Long) {
        EasyPreference.get(context, USERPROFILE).addLong(key, time).commit()
    }


    /**
     * 获取上次时间
     */
    fun getLastTime(context: Context, key: String): Long {
        return EasyPreference.get(context, USERPROFILE).getLong(key, 0)
    }


    fun saveProtectColor(context: Context, protectColor: Int) {
        EasyPreference.get(context, USERPROFILE).addInt(PROTECT_COLOR, protectColor).commit()
    }

    fun getProtectColor(context: Context): Int {
        // Returns -1 when no color has been saved.
        return EasyPreference.get(context, USERPROFILE).getInt(PROTECT_COLOR, -1)
    }

    fun isFirstRunApp(context: Context): Boolean {
        // Stays true until invalidateFirstRun writes false.
        return EasyPreference.get(context, FIRST_ENTER).getBoolean("first", true)
    }

    fun invalidateFirstRun(context: Context) {
        EasyPreference.get(context, FIRST_ENTER).addBoolean("first", false).commit()
    }
}
