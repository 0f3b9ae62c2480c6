/*
 * Drives the standard-course study tab by first loading the user's course list and choosing one of
 * three panels: the owned course, a free-course sign activity offer, or a buy panel backed by the
 * exam result. When course id 1 is owned, getData starts separate requests for the banner, expiry
 * check, study situation, today's rank and sign activity info, each updating its own views until
 * the view is destroyed. EventBus events re-run parts of this flow, filtered by courseType when
 * the event carries one. gotoStudy needs courseInfo, which comes from the course list or a
 * ChangeCourseEvent.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.ChangeTabEvent
import com.telrilio.english.event.ChargeInfoEvent
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.event.LoginActivitySuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.ReturnFromRankEvent
import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.event.UpdateTopicEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LevelTestInfo
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.bean.ActivityInfo
import com.telrilio.english.module.study.bean.Banner
import com.telrilio.english.module.study.bean.BannerInfo
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.bean.UserInfo
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.appendGroupMiniAppParam
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.loadRoundImage
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.ChargeInfoView
import com.telrilio.english.widget.ChargeRemindView
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_standard_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Works only with CourseType.STANDARD. It reads course id 1 from the course list and listens on
 * EventBus while its view exists.
 */
class StandardCourseFragment : BaseFragment() {
    /**
     * Set only when the host is a MainActivity. While it is null, the dialog and login-activity
     * calls through it are skipped by the safe calls.
     */
    private var mainActivity: MainActivity? = null
    /**
     * True only when the last course-list response contained an entry whose courseInfo id is 1. A
     * failed request leaves the previous value.
     */
    var hasBuyCourse: Boolean = false
    override fun getLayoutId(): Int = R.layout.fragment_standard_course

    private var courseType: CourseType = CourseType.STANDARD
    /**
     * Stays null until the course list or a ChangeCourseEvent supplies one. It is not cleared when
     * the course is no longer found.
     */
    private var courseInfo: CourseInfo? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so the handlers only run while the
        // layout views exist.
        EventBus.getDefault().register(this)
        // The first load shows the refresh spinner because isRefresh defaults to false.
        // Pull-to-refresh passes true because the swipe layout already shows its own spinner.
        checkHasBuyCourse()
        layout_learn_situation.initStyle(courseType)
        layout_class_rank.initStyle(courseType, null)
        swipeLayout.setOnRefreshListener { checkHasBuyCourse(isRefresh = true) }
        layout_recharge.rechargeListener = (object : RechargeListener {
            override fun onClickRecharge() {
                gotoRecharge()
            }
        })
    }

    /**
     * Called by checkHasBuyCourse once the course is known to be owned, and by the duration and
     * checkin events. autoJump is passed through to the expiry check, which then opens the study
     * menu if the course is not expired.
     */
    fun getData(autoJump: Boolean = false) {
        getBanner()
        checkCourseIsExpire(autoJump)
        getStudySituation()
        // add_group is passed so the rank request can show it when there is no rank to display.
        getLearningRank(courseType, layout_class_rank, add_group)

        UserModel
                .getUserSignActivityInfo()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onSuccess(t: UserEntity?) {
                        val userSignActivityInfo = t?.userSignActivityInfo
                        val isStart = userSignActivityInfo?.user_activity_status.toBoolean()
                        val isReceive = userSignActivityInfo?.is_receive.toBoolean()
                        // The floating entry is shown only when the activity has started and its
                        // reward has not been received. For example, status true with is_receive
                        // true hides it.
                        val isShow = isStart && !isReceive
                        val layoutFloatLoginActivity = layout_float_login_activity
                        layoutFloatLoginActivity.changeVisible(isShow)
                        if (isShow) {
                            // The click listener is attached only when the entry is visible. The
                            // dialog receives the same info object that decided visibility.
                            layout_float_login_activity.setOnClickListener {
                                userSignActivityInfo?.let {
                                    mainActivity?.showSendCourseWhenLoginDialog(it, layout_float_login_activity, false)
                                }
                            }
                            // A missing duration shows 0.
                            tv_login_activity_day.text = "${userSignActivityInfo?.duration ?: 0}"
                        }
                    }
                })
    }

    private fun getBanner() {
        CommonModel.commApi
                .getBanner(2)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ListEntity<Banner>>() {
                    // Only the first banner in the list is used. A null or empty list, or a banner
                    // without bannerInfo, hides the banner group.
                    override fun onSuccess(bannerEntity: ListEntity<Banner>?) {
                        // Clears the previous click handler first, so a refresh that removes the
                        // banner cannot leave an old banner's click in place.
                        layout_activity_group.setOnClickListener(null)
                        val banner = bannerEntity?.lists.let {
                            if (it.isNullOrEmpty())
                                null else it[0]
                        }
                        val bannerInfo = banner?.bannerInfo
                        val activityInfo = banner?.activityInfo
                        if (bannerInfo != null) {
                            layout_activity_group.switchVisible(true)

                            iv_activity_group.loadRoundImage(bannerInfo.image_path,
                                    R.drawable.group_stander_main_fail_image, R.dimen.corner_card_main)

                            layout_activity_group.setOnClickListener {
                                handleOnClickBanner(bannerInfo, activityInfo)
                            }
                        } else {
                            layout_activity_group.switchVisible(false)
                        }
                    }
                })
    }

    /**
     * Type 2 opens the jump URL in a web view with token and user id appended. Type 1 with a
     * miniAppId opens a mini app whose path carries the activity id. Type 1 without a miniAppId
     * maps two known paths to tab switches and any other path to the update reminder dialog. Other
     * types, or an empty path, do nothing.
     */
    fun handleOnClickBanner(bannerInfo: BannerInfo, activityInfo: ActivityInfo?) {
        when (bannerInfo.type) {
            2 -> {
                WebViewActivity.start(context, bannerInfo.jump_url.appendTokenAndUserId())
            }
            1 -> {
                val miniAppId = bannerInfo.miniAppId
                val miniPath = bannerInfo.jump_url
                // The mini app is opened only when both the id and the path are non-empty. An id
                // with an empty path does nothing and does not fall back to the tab mapping.
                if (!miniAppId.isNullOrEmpty()) {
                    if (!miniPath.isNullOrEmpty()) {
                        gotoMiniApp(context, MiniAppInfo(miniAppId, miniPath.appendGroupMiniAppParam(activityInfo?.id)))
                    }
                } else {
                    if (!miniPath.isNullOrEmpty()) {
                        when (miniPath) {
                            "wordbook/index" -> EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_word))
                            "ishow/learningoverview" -> EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                            else -> mainActivity?.showRemindUpdateDialog()
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onReceivedEvent(goStudyEvent: GoStudyEvent) {
        // Only course id 1 reacts. It reloads without the extra spinner and with autoJump, so the
        // study menu opens once the expiry check reports a non-expired course.
        if (goStudyEvent.courseId == 1) {
            checkHasBuyCourse(true, true)
        }
    }

    /**
     * Course id 1 is the course this tab handles. If it is owned, the banner and the panels for
     * getting or buying the course are hidden and getData runs. If not, the sign activity decides
     * between the free-course offer and the buy panel.
     */
    private fun checkHasBuyCourse(isRefresh: Boolean = false, autoJump: Boolean = false) {
        if (!isRefresh)
            swipeLayout.setRefreshing(true)
        StudyModel.studyApi
                .getMyCourseList(1)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ListEntity<CourseEntity>>() {
                    override fun onSuccess(t: ListEntity<CourseEntity>?) {
                        // The first entry whose courseInfo id is 1 becomes courseInfo. With no
                        // match, courseInfo keeps whatever it held before.
                        hasBuyCourse = t?.lists?.filter { it.courseInfo?.id == 1 }.let {
                            if (it.isNullOrEmpty())
                                false
                            else {
                                courseInfo = it[0].courseInfo
                                true
                            }
                        }
                        // The course layout is visible exactly when the course is owned.
                        layout_course.switchVisible(hasBuyCourse)
                        if (hasBuyCourse) {
                            layout_activity_get_course.switchVisible(false)
                            layout_not_buy_course.switchVisible(false)
                            getData(autoJump)
                        } else {
                            UserModel
                                    .getUserSignActivityInfo()
                                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                    .compose(RxSchedulerHelper.io_main())
                                    .subscribe(object : BaseSubscriber<UserEntity>() {
                                        override fun onSuccess(t: UserEntity?) {
                                            val signActivityInfo = t?.userSignActivityInfo
                                            val isStart = signActivityInfo?.user_activity_status.toBoolean()
                                            if (isStart) {
                                                layout_activity_get_course.switchVisible(true)
                                                layout_not_buy_course.switchVisible(false)
                                                // The button label embeds the activity duration,
                                                // using 0 when it is missing.
                                                btn_get_course.text = "免费领${signActivityInfo?.duration
                                                        ?: 0}天爱秀课"
                                                btn_get_course.setOnClickListener {
                                                    // The login activity is opened only for a positive
                                                    // activity_id. A null or non-positive id makes the
                                                    // button do nothing.
                                                    signActivityInfo?.activity_id?.let {
                                                        if (it > 0) {
                                                            mainActivity?.openLoginActivity(it,2)
                                                        }
                                                    }
                                                }
                                            } else {
                                                layout_activity_get_course.switchVisible(false)
                                                layout_not_buy_course.switchVisible(true)
                                                // Fills the buy panel's avatar, greeting and plan
                                                // count. The buy button opens the exam start page
                                                // with token and user id.
                                                getExamResult()
                                                btn_buy_course.setOnClickListener {
                                                    WebViewActivity.start(context, Constant.StaticHtml.EXAM_START_REAL.appendTokenAndUserId())
                                                }
                                            }
                                        }
                                    })
                        }
                    }

                    // The spinner is also cleared when getStudySituation finishes, so whichever
                    // request finishes first hides it.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        swipeLayout.setRefreshing(false)
                    }
                })
    }

    fun getExamResult() {
        LessonModel
                .getExamResult()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ResultTest>() {
                    override fun onSuccess(result: ResultTest) {
                        var userInfo: UserInfo? = result.userInfo
                        iv_avatar.loadHeadImg(userInfo?.avatar)
                        var nickname = userInfo?.nickname
                        var levelTestInfo: LevelTestInfo? = result.levelTestInfo
                        // A null scheme_number counts as 0. The count text is written only when it
                        // is positive; for example, 35 shows the count, while 0 leaves tv_text_3
                        // unchanged.
                        val scheme_number = levelTestInfo?.scheme_number.let {
                            if (it != null)
                                it
                            else
                                0
                        }
                        if (scheme_number > 0) {
                            tv_text_3.text = "已有${scheme_number}人定制了学习方案"
                        }
                        // A null or empty nickname gives "Hello"; otherwise the nickname follows a
                        // comma with no space.
                        if (nickname.isNullOrEmpty()) {
                            tv_name.text = "Hello"
                        } else {
                            tv_name.text = "Hello,$nickname"
                        }
                    }

                })
    }

    private fun getStudySituation() {
        StudyModel.studyApi
                .getStudySituation(courseType.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<StudySituation>() {
                    override fun onSuccess(t: StudySituation?) {
                        layout_learn_situation.setData(t)
                        layout_learn_situation.switchVisible(true)
                    }

                    // Also ends the refresh started by checkHasBuyCourse.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        swipeLayout.setRefreshing(false)
                    }
                })
    }

    /**
     * Public and parameterised by view, so it can fill any rank view. The rank is shown only when
     * the today list is non-empty and the user's own entry exists. Otherwise the optional
     * add-group view is made visible; it is never hidden here.
     */
    fun getLearningRank(courseType: CourseType, studyRankView: StudyRankView, addGroupView: RelativeLayout? = null) {
        StudyModel
                .getRank(courseType, RankType.TODAY)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<RankEntity>() {
                    override fun onSuccess(rankEntity: RankEntity?) {
                        val isShow = rankEntity?.studyranklist.isNullOrEmpty().not() &&
                                rankEntity?.mestudyInfo != null
                        studyRankView.switchVisible(isShow)
                        if (isShow)
                            studyRankView.setData(rankEntity, 1)
                        else {
                            addGroupView?.switchVisible(true)
                        }


                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed request hides the rank view but leaves addGroupView as it was.
                        studyRankView.switchVisible(false)
                    }

                    override fun onApiError(apiException: APiException?) {

                    }

                })
    }

    @Subscribe
    fun onReceiveEvent(payEvent: PayEvent) {
        // Hides the expired overlay right away, then reloads with the spinner so the new expiry
        // state can show it again if needed.
        layout_recharge_expire.switchVisible(false)
        JLog.e("onReceiveEvent:PayEvent-->>${payEvent.isShare}")
        checkHasBuyCourse()
    }

    @Subscribe
    fun onReceiveEvent(returnFromRankEvent: ReturnFromRankEvent) {
        // Rank events for other course types are ignored.
        if (returnFromRankEvent.courseType == courseType) {
            getLearningRank(courseType, layout_class_rank, add_group)
        }
    }

    @Subscribe
    fun onStudyDurationUpdate(event: StudyDurationUpdateEvent) {
        if (event.courseType == courseType) {
            // A full reload without autoJump, so the study menu is not opened automatically.
            getData()
        }
    }

    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        if (event.courseType == courseType) {
            getData()
        }
    }

    @Subscribe
    fun onCheckinUpdate(event: LoginActivitySuccessEvent) {
        // A successful login activity can grant the course, so ownership is checked again with the
        // spinner.
        checkHasBuyCourse()
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent) {
        if (changeCourseEvent.courseType == courseType) {
            // Stores the new course so a later gotoStudy opens it. Only the study situation is
            // refreshed.
            courseInfo = changeCourseEvent.courseInfo
            getStudySituation()
        }
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(updateTopicEvent: UpdateTopicEvent) {
        if (updateTopicEvent.courseType == courseType) {
            getStudySituation()
        }
    }

    override fun onPause() {
        super.onPause()
        // The situation view receives the fragment's pause and resume.
        layout_learn_situation.onPause()
    }

    override fun onResume() {
        super.onResume()
        layout_learn_situation.onResume()
    }

    override fun onDestroyView() {
        // Unregistered before teardown so no handler runs against views that are going away.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        layout_learn_situation?.onDestroy()
    }

    private fun checkCourseIsExpire(autoJump: Boolean) {
        LessonModel
                .checkExpire(courseType.id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<CheckCourseEntity>() {
                    override fun onSuccess(result: CheckCourseEntity) {
                        // Broadcasts the raw expiry result to other listeners before updating this
                        // fragment's own views.
                        EventBus.getDefault().post(ChargeInfoEvent(result))
                        handleExpired(result, layout_recharge, layout_bottom_recharge, autoJump)
                    }
                })
    }

    /**
     * Flag 3 shows the expired overlay, whose button leads to recharge. Any other flag hides it
     * and wires the start button to gotoStudy. For example, flag 1 with autoJump true opens the
     * study menu at once. In every case both charge views are updated and the info view's recharge
     * click is wired.
     */
    fun handleExpired(result: CheckCourseEntity, chargeRemindView: ChargeRemindView?,
                      chargeInfoView: ChargeInfoView?, autoJump: Boolean) {
        val flag = result.checkCourseTimeInfo.flag
        val msg = result.checkCourseTimeInfo.msg
        // flag 3 shows the expired overlay that leads to recharge
        if (flag == 3) {
            layout_recharge_expire.switchVisible(true)
            dialog_expire_message.text = msg
            btn_dialog_begin_study.setOnClickListener {
                gotoRecharge()
            }
        } else {
            layout_recharge_expire.switchVisible(false)
            // In this class autoJump is true only on the path that starts from GoStudyEvent.
            if (autoJump) {
                gotoStudy()
            }
            btn_start_study.setOnClickListener {
                gotoStudy()
            }
        }
        chargeRemindView?.setData(result, false)
        chargeInfoView?.setData(result)
        chargeInfoView?.rechargeListener = (object : RechargeListener {
            override fun onClickRecharge() {
                gotoRecharge()
            }
        })
    }

    private fun gotoStudy() {
        // Does nothing until a course is known, so an early click or auto-jump before the course
        // list arrives is dropped.
        if (courseInfo == null) return
        StudyMenuActivity.start(context, courseType, courseInfo)
    }

    private fun gotoRecharge() {
        // Recharge opens the lesson list web page with token and user id appended.
        WebViewActivity.start(context, Constant.StaticHtml.LESSON_LIST.appendTokenAndUserId())
    }
}
