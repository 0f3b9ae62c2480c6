/*
 * Builds the app's main tabbed screen. onCreate picks a menu resource from the user's permissions
 * and maps each known menu item to a fragment in fragmentList. The navigation listener and
 * changeTab keep the bottom navigation and the view pager in step, because a menu item's index in
 * fragmentList is its page position. EventBus events and dialog callbacks all route back into
 * changeTab or into server calls that open dialogs. At startup the screen can also show a sign-in
 * reward overlay added straight onto the window's decor view, which is later removed by an
 * animation toward the speak tab. Startup also replays cached push data, uploads the device token
 * and install-attribution data, and registers with the player, which onDestroy unregisters.
 */
package com.telrilio.english.module

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.BuildConfig
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.getWordActivity
import com.telrilio.english.common.saveWordActivity
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCourseTypeEvent
import com.telrilio.english.event.ChangeTabEvent
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.event.LoginActivitySuccessEvent
import com.telrilio.english.event.OnChangeTabEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.module.business.ActivityModel
import com.telrilio.english.module.business.bean.DialogEntity
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.group.GroupDialog
import com.telrilio.english.module.group.GroupModel
import com.telrilio.english.module.group.InviteDialog
import com.telrilio.english.module.group.OnClickGroupConfirmListener
import com.telrilio.english.module.group.bean.GroupActivityEntity
import com.telrilio.english.module.group.bean.GroupBuyActivityInfo
import com.telrilio.english.module.group.bean.GroupEntity
import com.telrilio.english.module.group.bean.InviteEntity
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.module.listening.ListenChooseCourseDialog
import com.telrilio.english.module.listening.ListenNotBuyDialog
import com.telrilio.english.module.listening.ListenOpenDialog
import com.telrilio.english.module.study.GroupActivityDialog
import com.telrilio.english.module.study.MenuEntity
import com.telrilio.english.module.study.SendCourseWhenLoginDialog
import com.telrilio.english.module.study.StandardCourseFragment
import com.telrilio.english.module.study.StudyAdapter
import com.telrilio.english.module.study.gotoMiniApp
import com.telrilio.english.module.study.getRemindUpdateDialog
import com.telrilio.english.module.user.bean.UserSignActivityInfo
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.WordMainFragment
import com.telrilio.english.module.word.bean.WordActivityParam
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.music.NotificationPlayerController
import com.telrilio.english.music.PlayManager
import com.telrilio.english.music.SimplePlayerCallBack
import com.telrilio.english.push.PushUtil
import com.telrilio.english.utils.appendGroupMiniAppParam
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.app.BaseDialogFragment
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.EasyPreference
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.widget.NoScrollViewPager
import com.sh.sdk.shareinstall.ShareInstall
import com.sh.sdk.shareinstall.listener.AppGetInfoListener
import com.trello.rxlifecycle2.android.ActivityEvent

import java.util.Calendar

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.lzh.framework.updatepluginlib.UpdateBuilder

/**
 * Implements the dialog and player callback interfaces itself, so confirm, close, course-choice,
 * group-confirm and login-activity callbacks all arrive on this activity.
 */
class MainActivity : BaseActivity(),
        OnClickGroupConfirmListener,
        BaseDialogFragment.OnClickConfirmListener,
        BaseDialogFragment.OnClickCloseListener,
        ListenChooseCourseDialog.OnChooseCourseListener,
        SimplePlayerCallBack, SendCourseWhenLoginDialog.OnReceivedLoginActivityListener {
    companion object {
        /**
         * Sends no extras, and onCreate reads none.
         */
        fun start(context: Context) {
            Intent(context, MainActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }

    /**
     * Holds one entry per mapped menu item, in menu order. An entry's index is used as the
     * ViewPager page position and, in getAnchorInNavigationView, as the child index in the
     * navigation menu view.
     */
    val fragmentList = arrayListOf<MenuEntity>()
    /**
     * Holds the time of the last back press that showed the exit toast. With the initial 0, the
     * first press always shows the toast, because now minus 0 is far over 2000 ms.
     */
    private var exitTime: Long = 0
    /**
     * Kept so later callbacks can dismiss these dialogs; listenNotBuyDialog is used by
     * onClickConfirm, listenChooseCourseDialog by the PayEvent handler, and remindUpdateDialog by
     * onDestroy.
     */
    private var mStudyAdapter: StudyAdapter? = null
    private var remindUpdateDialog: MaterialDialog? = null
    private var listenNotBuyDialog: ListenNotBuyDialog? = null
    private var listenChooseCourseDialog: ListenChooseCourseDialog? = null

    /**
     * Holds the most recently inflated sign-in reward overlay; each call to
     * showSendCourseWhenLoginDialog replaces it.
     */
    private var dialog_view: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the support FragmentManager's saved state before super.onCreate reads it. Old
        // fragment instances are therefore not restored, and the pages come only from the fresh
        // fragments created in the loop below.
        savedInstanceState?.putParcelable("android:support:fragments", null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered before any tab work, so the @Subscribe handlers below can receive events
        // posted while the screen is being set up.
        EventBus.getDefault().register(this)

        if (UserManager.hasSpecialCourse(this) || UserManager.hasRepeaterPermission(this)) {
            navigationView.inflateMenu(R.menu.navigation_main_special)
        } else {
            navigationView.inflateMenu(R.menu.navigation_main)
        }
        // Menu items whose id matches none of these cases get no entry. In that case fragmentList
        // is shorter than the menu, and list positions no longer equal menu indices.
        for (i in 0 until navigationView.menu.size()) {
            val item = navigationView.menu.getItem(i)
            when (item.itemId) {
                R.id.navigation_home -> {
                    fragmentList.add(MenuEntity(item, IndexFragment()))
                }
                R.id.navigation_word -> {
                    fragmentList.add(MenuEntity(item, WordMainFragment()))
                }
                R.id.navigation_speak -> {
                    fragmentList.add(MenuEntity(item, StandardCourseFragment()))
                }
                R.id.navigation_ishow_zone -> {
                    fragmentList.add(MenuEntity(item, IshowZoneFragment()))
                }
                R.id.navigation_me -> {
                    fragmentList.add(MenuEntity(item, MeFragment()))
                }
            }
        }

        mStudyAdapter = StudyAdapter(supportFragmentManager, fragmentList)
        viewPager.adapter = mStudyAdapter
        // At most five ids are mapped, so every page stays within this limit of the current one,
        // and switching tabs does not destroy fragments.
        viewPager.offscreenPageLimit = 5
        navigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Matches by MenuItem instance, not by id. An item missing from fragmentList gives
                // position -1.
                val position = fragmentList.indexOfFirst { it.menuItem == item }
                viewPager.setCurrentItem(position, false)
                EventBus.getDefault().post(OnChangeTabEvent())
                return true
            }
        })
        // The update check runs only in release builds.
        if (BuildConfig.BUILD_TYPE == "release") {
            UpdateBuilder.create().check()
        }
        // The group activity is requested only on a fresh start, not after recreation, so its
        // dialog or overlay is not shown again on rotation or process restore.
        if (savedInstanceState == null) {
            getGroupActivity()
        }
        changeTab(R.id.navigation_home)

        lazyPush()
        uploadDeviceToken()
        uploadShareInstallInfo()

        initPlayer()
    }

    /**
     * Takes a menu id rather than a position and updates both the navigation selection and the
     * pager page without animation. Every tab switch triggered by events goes through here.
     */
    fun changeTab(itemId: Int) {
        navigationView.selectedItemId = itemId
        viewPager.setCurrentItem(fragmentList.indexOfFirst {
            it.menuItem.itemId == itemId
        }, false)
    }

    /**
     * Fetches the user's group-buy state on the IO thread and handles it on the main thread; the
     * subscription is dropped when the activity is destroyed. A joined team and a finished team
     * each open a GroupDialog with their own mode number under the same tag, so both can show at
     * once.
     */
    private fun getGroupBuyAlert() {
        GroupModel.groupApi.getGroupBuyAlert()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<GroupEntity>() {
                    override fun onSuccess(groupEntity: GroupEntity?) {
                        val joinGroupInfo = groupEntity?.team_joined
                        val finishGroupInfo = groupEntity?.team_finish
                        if (joinGroupInfo != null) {
                            GroupDialog.newInstance(groupEntity,
                                    4
                            ).show(supportFragmentManager, GroupDialog.TAG)
                        }
                        if (finishGroupInfo != null) {
                            GroupDialog.newInstance(groupEntity,
                                    2
                            ).show(supportFragmentManager, GroupDialog.TAG)
                        }
                    }
                })
    }

    /**
     * Shows a listening-course dialog only while the server's current_time is not past
     * activity_end_time and is_alert converts to true. For example, current_time 100 and end 150
     * give -50, so isAllowed is false and the dialog may show.
     */
    private fun getCetActivity() {
        ActivityModel.getDialogMsg(3)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<DialogEntity>() {
                    override fun onSuccess(t: DialogEntity) {
                        val isAllowed = t.current_time - t.activity_end_time > 0
                        val isShow = t.is_alert.toBoolean()
                        if (!isAllowed && isShow) {
                            // Dialog types other than A and B show nothing. The B dialog is kept
                            // in a field so that its confirm can be handled in onClickConfirm.
                            when (t.data?.dialog_type) {
                                "A" -> {
                                    ListenOpenDialog.newInstance(t.data)
                                            .show(supportFragmentManager, ListenOpenDialog.TAG)
                                }
                                "B" -> {
                                    listenNotBuyDialog = ListenNotBuyDialog.newInstance()
                                    listenNotBuyDialog?.show(supportFragmentManager, ListenNotBuyDialog.TAG)
                                }
                            }
                        }
                    }

                })
    }

    override fun onClickClose(type: String?) {

    }

    /**
     * Stored in a field so that a later PayEvent can close it.
     */
    fun showChooseCetDialog() {
        listenChooseCourseDialog = ListenChooseCourseDialog.newInstance()
        listenChooseCourseDialog?.show(supportFragmentManager, ListenChooseCourseDialog.TAG)
    }

    /**
     * Group-buy info takes precedence; the sign-in overlay shows only when the response has no
     * group-buy info. onFail is overridden with an empty body, so a failed request shows nothing.
     */
    private fun getGroupActivity() {
        GroupModel.groupApi.getGroupActivity()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<GroupActivityEntity>() {
                    override fun onSuccess(t: GroupActivityEntity?) {
                        val groupBuyInfo = t?.activityGroupBuyInfo
                        val userSignActivityInfo: UserSignActivityInfo? = t?.userSignActivityInfo
                        when {
                            groupBuyInfo != null -> {
                                // Showing a DialogFragment after the state has been saved throws
                                // IllegalStateException, so the dialog is skipped in that case.
                                // The overlay branch needs no such check because it adds a plain
                                // view.
                                if (!supportFragmentManager.isStateSaved) {
                                    GroupActivityDialog.newInstance(groupBuyInfo)
                                            .show(supportFragmentManager, GroupActivityDialog.TAG)
                                }
                            }
                            userSignActivityInfo != null -> {
                                showSendCourseWhenLoginDialog(userSignActivityInfo,
                                        getAnchorInNavigationView(), true)
                            }
                        }
                    }

                    override fun onFail(throwable: Throwable?) {
                    }
                })
    }

    fun showSendCourseWhenLoginDialog(userSignActivityInfo: UserSignActivityInfo?,
                                      anchorView: View?,
                                      getAnim: Boolean) {
        // Inflated with a null parent, so the root's layout_ attributes are dropped. When the view
        // is added to the FrameLayout decor view, it gets that layout's default match-parent size
        // and covers the whole window.
        dialog_view = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_dialog_send_course_when_login, null)
        initSendCourseWhenLoginDialog(userSignActivityInfo, dialog_view, anchorView, getAnim)
    }

    private fun initSendCourseWhenLoginDialog(userSignActivityInfo: UserSignActivityInfo?,
                                              dialogView: View?,
                                              anchorView: View?,
                                              getAnim: Boolean) {
        dialogView?.run {
            dialogView.switchVisible(true)
            val ivSendCourseWhenLogin = findViewById<ImageView>(R.id.iv_dialog_send_course_when_login)
            val tvSendCourseWhenLogin: TextView = findViewById(R.id.tv_confirm_send_course_when_login)
            val ivCloseSendCourseWhenLogin = findViewById<View>(R.id.iv_close_btn)
            // The overlay is attached to the decor view rather than shown as a dialog window, so
            // it sits above the navigation bar. The close and confirm handlers remove it from this
            // same parent.
            val rootView: FrameLayout = (window.decorView as FrameLayout)

            val options = RequestOptions()
                    .placeholder(R.drawable.login_activity_fail_image)
                    .error(R.drawable.login_activity_fail_image)
            // Rounds only the top corners, with a radius of 14dp converted to pixels and no
            // margin.
            val transformations = RoundedCornersTransformation(DisplayUtil.dip2px(this@MainActivity, 14F), 0, RoundedCornersTransformation.CornerType.TOP)
            Glide.with(this@MainActivity)
                    .load(R.drawable.ic_dialog_login_activity)
                    .apply(options.transform(CenterCrop(), transformations))
                    .into(ivSendCourseWhenLogin)
            // The day count comes from the sign-in info's duration and falls back to 0 when the
            // info is null.
            tvSendCourseWhenLogin.text = buildString {
                append("免费领")
                append(userSignActivityInfo?.duration ?: 0)
                append("天爱秀课")
            }
            // Close always dismisses with the fly-away animation. Confirm first requests the
            // reward and then dismisses, animating only when getAnim is true.
            ivCloseSendCourseWhenLogin.setOnClickListener {
                dismissSendCourseWhenLoginDialog(rootView, dialogView, anchorView, true)
            }
            tvSendCourseWhenLogin.setOnClickListener {
                onReceivedLoginActivity(userSignActivityInfo)
                dismissSendCourseWhenLoginDialog(rootView, dialogView, anchorView, getAnim)
            }
            // Added last, so the overlay draws on top of all existing content.
            rootView.addView(dialogView)
        }
    }

    /**
     * Child 0 of the BottomNavigationView is its menu view, whose children are the item views in
     * menu order. The speak tab's fragmentList index is used as that child index, which matches
     * only when every menu item before it has an entry.
     */
    private fun getAnchorInNavigationView(): View {
        val item = fragmentList.indexOfFirst {
            it.menuItem.itemId == R.id.navigation_speak
        }
        //获取导航栏
        val bottomView = (navigationView.getChildAt(0) as ViewGroup).getChildAt(item)
        return bottomView
    }

    /**
     * Removes the overlay from viewGroup, either at once or after a 2000 ms animation. The
     * dialog_view parameter shadows the field of the same name. When withAnim is true but
     * anchorView is null, nothing is animated or removed; the call only logs.
     */
    fun dismissSendCourseWhenLoginDialog(viewGroup: ViewGroup, dialog_view: View?, anchorView: View?, withAnim: Boolean) {
        dialog_view?.run {
            if (withAnim) {
                val dialogContentView = dialog_view.findViewById<View>(R.id.layout_dialog_content)
                val viewMask = dialog_view.findViewById<View>(R.id.layout_dialog_mask)
                when {
                    anchorView != null -> {
                        val location = IntArray(2)
                        anchorView.getLocationOnScreen(location)
                        // Both points are view centres in screen coordinates. For example, an
                        // anchor at x 300 with width 120 gives endX 360. A content view at y 400
                        // with height 800 gives startY 800, and an anchor at y 1800 with height
                        // 112 gives endY 1856, so translationY is 1056.
                        val endX = location[0] + anchorView.width / 2
                        val endY = location[1] + anchorView.height / 2
                        JLog.e("itemMenuView", "endX:$endX,endY:$endY")
                        val startLocation = IntArray(2)
                        dialogContentView.getLocationOnScreen(startLocation)
                        val startX = startLocation[0] + dialogContentView.width / 2
                        val startY = startLocation[1] + dialogContentView.height / 2
                        JLog.e("itemMenuView", "startX:$startX,startY:$startY")
                        val alphaAni = ObjectAnimator.ofFloat(viewMask, "alpha", 1F, 0F)
                        // With a single value, ofFloat animates from the property's current value
                        // to this target, so the content's centre travels onto the anchor's
                        // centre.
                        val translationYAni = ObjectAnimator.ofFloat(dialogContentView, "translationY", (endY - startY).toFloat())
                        val translationXAni = ObjectAnimator.ofFloat(dialogContentView, "translationX", (endX - startX).toFloat())
                        // Scaling to 0 about the default centre pivot shrinks the content into the
                        // anchor point while it moves.
                        val scaleXAni = ObjectAnimator.ofFloat(dialogContentView, "scaleX", 0F)
                        val scaleYAni = ObjectAnimator.ofFloat(dialogContentView, "scaleY", 0F)
                        val moveAni = AnimatorSet().apply {
                            playTogether(translationYAni, translationXAni)
                        }
                        val scaleAni = AnimatorSet().apply {
                            playTogether(scaleXAni, scaleYAni)
                        }
                        AnimatorSet().apply {
                            playTogether(alphaAni, scaleAni, moveAni)
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)
                                    // The view is removed only after all three animations end, so
                                    // it stays visible for the whole movement.
                                    viewGroup.removeView(dialog_view)
                                }
                            })
                            duration = 2000
                        }.start()
                        JLog.e("itemMenuView", "不为空")
                    }
                    else -> {
                        JLog.e("itemMenuView", "为空")
                    }
                }
            } else {
                viewGroup.removeView(dialog_view)
            }
        }
    }

    /**
     * Allows the invite request at most once per calendar day. The last show time is pushed to
     * 23:59:59 of its own day, and the request is allowed only after that. For example, a last
     * show at 10:00 blocks the rest of that day and allows the request from 00:00 the next day. A
     * stored time of 0 lands on the epoch day and is always allowed.
     */
    private fun getInviteInfo() {
        val lastShowTime = UserManager.getLastTime(this, "last_invite_show_time")
        val lastCalendar = Calendar.getInstance().also {
            it.timeInMillis = lastShowTime
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
        }
        val isAllow: Boolean = Calendar.getInstance().after(lastCalendar)
        if (isAllow) {
            // Sends the range from the last saved exit time to now in seconds. That exit time is
            // the one written in onDestroy.
            GroupModel.groupApi
                    .getInviteInfo(
                            UserManager.getLastExitTime(this) / 1000,
                            System.currentTimeMillis() / 1000
                    )
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<InviteEntity>() {
                        override fun onSuccess(inviteEntity: InviteEntity?) {
                            val buyPeople = inviteEntity?.buy?.people ?: 0L
                            val registerPeople = inviteEntity?.register?.people ?: 0L
                            // Any buyer or registrant since the last exit shows the invite dialog.
                            // Otherwise, including on days the invite request is blocked, the flow
                            // falls through to the group-buy alert.
                            if (buyPeople > 0 || registerPeople > 0) {
                                InviteDialog.newInstance(inviteEntity)
                                        .show(supportFragmentManager, InviteDialog.TAG)
                            } else {
                                getGroupBuyAlert()
                            }
                        }
                    })
        } else {
            getGroupBuyAlert()
        }
    }

    override fun onClickGroupConfirm(groupBuyActivityInfo: GroupBuyActivityInfo?) {
        val miniAppId = groupBuyActivityInfo?.mini_app_id
        val miniAppUrl = groupBuyActivityInfo?.page_url
        val groupId = groupBuyActivityInfo?.activity_id
        //取出微信小程序id,path
        val miniAppInfo = if (miniAppId.isNullOrEmpty() || miniAppUrl.isNullOrEmpty()) {
            null
        } else {
            MiniAppInfo(miniAppId, miniAppUrl.appendGroupMiniAppParam(groupId))
        }

        //拼团统计
        GroupModel.groupBuyStatistics(groupId, 3)
        //点击后跳转小程序
        gotoMiniApp(this, miniAppInfo)
    }

    override fun onReceivedLoginActivity(userSignActivityInfo: UserSignActivityInfo?) {
        val activityId = userSignActivityInfo?.activity_id
        // Only positive activity ids are sent to the server; a null info or an id of 0 or less
        // does nothing.
        if (activityId != null && activityId > 0)
            openLoginActivity(activityId, 1)
    }

    fun openLoginActivity(activityId: Int, receiveType: Int) {
        WordModel.wordApi
                .openLoginActivity(activityId, receiveType)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    // Runs on the main thread. It switches to the speak tab, refreshes study
                    // progress, tells subscribers the reward was claimed and shows a toast.
                    override fun onSuccess(t: Any?) {
                        changeTab(R.id.navigation_speak)
                        UserModel.updateStudyProgress()
                        EventBus.getDefault().post(
                                LoginActivitySuccessEvent()
                        )
                        ToastUtil.toast(this@MainActivity, "领取成功")
                    }
                })
    }

    override fun onClickConfirm(type: String?) {
        JLog.e("onClickConfirm", "type:" + type)
        // Only the ListenNotBuyDialog confirm is handled; other types are just logged.
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the state has
        // been saved.
        if (type == ListenNotBuyDialog.TAG) {
            listenNotBuyDialog?.dismissAllowingStateLoss()
            showChooseCetDialog()
        }
    }

    /**
     * Uses EventBus's default posting thread mode, so it runs on whichever thread posted the
     * PayEvent.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        listenChooseCourseDialog?.dismissAllowingStateLoss()
        UserModel.updateStudyProgress()
    }

    override fun onChooseCourse(courseType: Int) {
        // Course types 1 and 2 open their pages with the token and user id appended; any other
        // value is ignored.
        when (courseType) {
            1 -> {
                WebViewActivity.start(this, Constant.StaticHtml.CET4_INTRO.appendTokenAndUserId())
            }
            2 -> {
                WebViewActivity.start(this, Constant.StaticHtml.CET6_FIRST.appendTokenAndUserId())
            }
        }
    }

    @Subscribe
    fun onReceivedEvent(changeCourseTypeEvent: ChangeCourseTypeEvent) {
        when (changeCourseTypeEvent.courseType) {
            // Only MORNING_READING is handled, and nothing happens if the special tab is absent.
            // Unlike changeTab, this calls setCurrentItem without the false argument, so the pager
            // uses its default scrolling.
            CourseType.MORNING_READING -> {
                val menuEntity: MenuEntity? =
                        fragmentList.find {
                            it.menuItem.itemId == R.id.navigation_ishow_zone
                        }
                if (menuEntity != null) {
                    viewPager.setCurrentItem(fragmentList.indexOf(menuEntity))
                    navigationView.selectedItemId = R.id.navigation_ishow_zone
                }
            }
            else -> {
            }
        }
    }

    @Subscribe
    fun onReceivedEvent(goStudyEvent: GoStudyEvent) {
        // Course id 1 goes to the speak tab; any other id goes to home.
        if (goStudyEvent.courseId == 1) {
            changeTab(R.id.navigation_speak)
        } else {
            changeTab(R.id.navigation_home)
        }
    }

    @Subscribe
    fun onReceivedEvent(changeTabEvent: ChangeTabEvent) {
        changeTab(changeTabEvent.itemId)
    }

    override fun onBackPressed() {
        // Requires two presses within 2000 ms to exit. With exitTime 10000, a press at 11500 gives
        // a difference of 1500 and exits. A press at 12500 gives 2500, so the toast shows again
        // and the timer resets.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.toast(this, "再按一次返回键退出")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    fun showRemindUpdateDialog() {
        // Kept so onDestroy can dismiss it rather than leave it attached to a finished activity.
        remindUpdateDialog = getRemindUpdateDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        remindUpdateDialog?.dismiss()
        // The saved exit time is the start of the range that getInviteInfo sends on the next
        // launch. The player callback removed here is the one registered in initPlayer.
        UserManager.saveExitTime(this)
        FileUtils.deleteAllInDir(Constant.DIR_SHARE)
        SingEngineManager.get().release()
        PlayManager.getInstance(this).unregisterCallback(this)
    }

    fun lazyPush() {
        //从缓存区去一条推送数据
        val cacheStr = PushUtil().getPushBunleCache(this)
        JLog.d("PushUtil", "cachePushStr = " + cacheStr)
        // An empty string means no push is cached, so nothing is parsed.
        if (cacheStr.isNotEmpty()) {
            PushUtil().parsePush(this, cacheStr)
        }
    }

    fun uploadDeviceToken() {
        // Falls back to an empty string when no token has been saved and uploads it anyway;
        // EmptySubscriber ignores the result.
        val deviceToken = EasyPreference.get(this, "DEVICE_TOKEN").getString("DEVICE_TOKEN_KEY", "")
        UserModel.uploadDeviceToken(deviceToken).subscribe(EmptySubscriber())
    }

    fun uploadShareInstallInfo() {
        ShareInstall.getInstance().getInfo(this.intent, object : AppGetInfoListener {
            override fun onGetInfoFinish(data: String?) {
                //同步完成后会抛给用户渠道编号、自定义参数、动态参数
                JLog.e("uploadShareInstallInfo", "$data")
                //如果返回的为空字符串可认为是自然量
                if (TextUtils.isEmpty(data)) {
                    // A null or empty payload is reported with both fields null.
                    UserModel.userApi.setShareInstallInfo(null, null)
                            .compose(RxSchedulerHelper.io_main()).subscribe(EmptySubscriber())
                }
                if (!TextUtils.isEmpty(data)) {
                    // Malformed data makes the JSONObject constructor throw JSONException, which
                    // this callback does not catch. optString returns an empty string for a
                    // missing key, so the next two lines turn empty values into null.
                    val json = JSONObject(data)
                    var code: String? = json.optString("code")
                    var shareId: String? = json.optString("channel")
                    if (code?.isEmpty() == true) code = null
                    if (shareId?.isEmpty() == true) shareId = null
                    // The page opens only when this id and code pair is not yet in the saved list,
                    // and the pair is saved after opening, so each pair opens the page once. For
                    // example, id 42 appends &id=42 to the page address. getInt throws if id is
                    // not a number.
                    if (json.has("id")) {
                        val id = json.getInt("id")
                        val param = WordActivityParam(id, code)
                        if (!getWordActivity(this@MainActivity).contains(param)) {
                            val url = Constant.StaticHtml.WORD_ACTIVITY.appendTokenAndUserId() + "&id=$id"
                            WebViewActivity.start(this@MainActivity, url)
                            saveWordActivity(this@MainActivity, param)
                        }
                    }
                    // The channel and code are uploaded whether or not an id was present.
                    UserModel.userApi.setShareInstallInfo(code, shareId)
                            .compose(RxSchedulerHelper.io_main()).subscribe(EmptySubscriber())

                }
            }
        })
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        // Each call to getInstance is given this activity. The callback registered here must be
        // matched by the unregisterCallback call in onDestroy, and a new notification controller
        // is set each time the activity is created.
        PlayManager.getInstance(this)
                .registerCallback(this)
        PlayManager.getInstance(this)
                .setNotificationAgent(NotificationPlayerController())

    }

}
