/*
 * Shows a course study screen with a study-situation card, a class rank card and a bottom bar that
 * says whether the course is still valid and opens the recharge web page. checkHasBuyCourse is the
 * shared refresh path. It runs from initLogic, from pull-to-refresh, after a PayEvent, and on
 * duration or check-in events whose courseType matches. It starts three independent requests, and
 * each one updates only its own views. The fragment registers with EventBus in initLogic and
 * unregisters in onDestroyView, and both subscriptions shown here are bound to DESTROY_VIEW. An
 * expired course ends in a non-cancelable dialog that a PayEvent closes.
 */
package com.telrilio.english.module.study

import android.graphics.Color
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.ReturnFromRankEvent
import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.study.checkin.CheckInReachActivity
import com.telrilio.english.utils.TimeUtil
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.widget.StudySituationView
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SpecialTextView
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 核心课程界面
 */
class CoreCourseFragment : BaseCourseFragment() {
    /**
     * Read from the "isShare" argument. When true, a course in state 2 shows the trial-timing
     * title and a blue bar instead of the yellow renewal offer.
     */
    private var isShare = false
    override fun initLogic() {
        isShare = arguments?.getBoolean("isShare") ?: false
        // EventBus rejects a second registration of the same object, so each initLogic must be
        // paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.btn_recharge).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                gotoRecharge()
            }
        })
        findViewById<LinearLayout>(R.id.layout_container).addStatusBarView(Color.WHITE)
        // First load; none of the listeners set below depend on its result, since views are
        // updated only in the async callbacks.
        checkHasBuyCourse()
        findViewById<StudyRankView>(R.id.layout_class_rank).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                RankActivity.start(context, 1, null, courseType, null)
            }
        })
        findViewById<StudySituationView>(R.id.layout_learn_situation).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // Passes whatever mStudySituation holds at click time, which is null until
                // getStudySituation first succeeds.
                CheckInReachActivity.start(context, courseType, mStudySituation)
            }
        })
        findViewById<StudySituationView>(R.id.layout_learn_situation).initStyle(courseType)
        findViewById<StudyRankView>(R.id.layout_class_rank).initStyle(courseType, null)
        findViewById<FrameLayout>(R.id.btn_package_recharge).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                gotoRecharge()
            }
        })
        // The spinner is cleared only in getStudySituation's callbacks, so it stops when that
        // request ends, whether or not the expiry check has answered.
        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener(object :SwipeLayout.OnRefreshListener{
            override fun onRefresh() {
                checkHasBuyCourse()
            }
        })
    }

    /**
     * Events for other course types are ignored; a match reloads all three sections.
     */
    @Subscribe
    fun onStudyDurationUpdate(event: StudyDurationUpdateEvent) {
        if (event.courseType == courseType){
            checkHasBuyCourse()
        }
    }
    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        if (event.courseType == courseType){
            checkHasBuyCourse()
        }
    }

    private var courseInfo: CourseInfo? = null
    private var expiredDialog: AlterDialog? = null
    /**
     * Fixed here, and used by every request, rank and check-in launch, and event filter in this
     * class.
     */
    private val courseType: CourseType = CourseType.STANDARD

    override fun getLayoutId(): Int = R.layout.fragment_core_course

    /**
     * 检测是否购买
     */
    private fun checkHasBuyCourse() {
        // The three calls are not ordered against each other; whichever answers first updates its
        // views first.
        getStudySituation()
        getLearningRank(courseType,findViewById(R.id.layout_class_rank))
        checkCourseIsExpire(isShare)
    }

    /**
     * Flag 3 means expired, and flags 1 and 2 mean still valid. Only flag 2 leaves the countdown
     * bar visible; flag 1 ends with it hidden. Any other flag only reveals the bottom bar.
     */
    private fun checkCourseIsExpire(isShare: Boolean) {
        LessonModel
                .checkExpire(courseType.id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<CheckCourseEntity>() {
                    override fun onSuccess(t: CheckCourseEntity) {
                        // Shown on every successful answer, whatever the flag.
                        findViewById<LinearLayout>(R.id.layout_bottom_recharge).visibility = View.VISIBLE
                        when (t.checkCourseTimeInfo.flag) {
                            3 -> { //已过期
                                handleExpired(t)
                            }
                            1 -> { //未过期
                                findViewById<ConstraintLayout>(R.id.layout_recharge).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.btn_recharge).text = "查看续费";
                                findViewById<TextView>(R.id.tv_expiry_date).text = "课程有效期至:${
                                DataFormatUtil.formatUnixTime(
                                        t.checkCourseTimeInfo.over_time,
                                        "yyyy-MM-dd"
                                )
                                } "
                                findViewById<ConstraintLayout>(R.id.layout_recharge).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<ConstraintLayout>(R.id.layout_recharge).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.btn_recharge).text = "查看续费"
                                findViewById<TextView>(R.id.tv_expiry_date).text = "课程有效期至:${
                                DataFormatUtil.formatUnixTime(
                                        t.checkCourseTimeInfo.over_time,
                                        "yyyy-MM-dd"
                                )
                                } "
                                if (isShare){
                                    findViewById<TextView>(R.id.tv_count_down_title).text = "体验课程计时中"
                                    ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.layout_recharge), ContextCompat.getDrawable(context,R.drawable.bg_recharge_blue))
                                }else{
                                    findViewById<TextView>(R.id.tv_count_down_title).text = "获取续时套餐"
                                    ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.layout_recharge), ContextCompat.getDrawable(context,R.drawable.bg_recharge_yellow))
                                }
                                // Both times come from the same response, so the gap does not
                                // depend on the device clock. The difference is treated as seconds
                                // and scaled to milliseconds: a two-day gap of 172800 is passed as
                                // 172800000.
                                var time = TimeUtil.getTimeDistance((t.checkCourseTimeInfo.over_time -t.checkCourseTimeInfo.current_time) * 1000)
                                // Type 1 shows the value in days and type 2 in hours. Type 3 is
                                // handled as expired even though the server flag was 2. Any other
                                // type leaves the previous countdown text in place.
                                when(time.timeType){
                                    1-> {
                                        findViewById<SpecialTextView>(R.id.count_down_time).text = "${time.value}"
                                        findViewById<TextView>(R.id.count_down_unit).text = "天"
                                    }
                                    2-> {
                                        findViewById<SpecialTextView>(R.id.count_down_time).text = "${time.value}"
                                        findViewById<TextView>(R.id.count_down_unit).text = "小时"
                                    }
                                    3->{ //已过期
                                        handleExpired(t)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Reached both from server flag 3 and from a countdown that reports expiry. It switches the
     * host's tab when the host is StudyMenuActivity, shows the expiry date, relabels the button to
     * buy, hides the countdown bar and opens the dialog.
     */
    private fun handleExpired(t: CheckCourseEntity) {
        if (context is StudyMenuActivity) {
            (context as StudyMenuActivity).switchStudyTab()
        }
        // The server-supplied text becomes the dialog message unchanged.
        val msg = t.checkCourseTimeInfo.msg
        findViewById<TextView>(R.id.tv_expiry_date).text = "您的课程已在${
        DataFormatUtil.formatUnixTime(
                t.checkCourseTimeInfo.over_time,
                "yyyy-MM-dd"
        )
        }过期"
        findViewById<TextView>(R.id.btn_recharge).text = "点击购买"
        findViewById<ConstraintLayout>(R.id.layout_recharge).visibility = View.GONE
        showExpiredDialog(msg)
    }

    private fun getStudySituation() {
        StudyModel.studyApi.getStudySituation(courseType.id).compose(RxSchedulerHelper.io_main()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(object : BaseSubscriber<StudySituation>() {
            override fun onSuccess(t: StudySituation?) {
                // Kept for the check-in click. When t is null, both fields become null and setData
                // receives null.
                mStudySituation = t
                courseInfo = t?.courseInfo
                findViewById<StudySituationView>(R.id.layout_learn_situation).setData(t)
                findViewById<StudySituationView>(R.id.layout_learn_situation).switchVisible(true)
                findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
            }
            // On failure the card is hidden rather than left showing earlier data; the spinner is
            // stopped on both paths.
            override fun onError(e: Throwable) {
                super.onError(e)
                findViewById<StudySituationView>(R.id.layout_learn_situation).switchVisible(false)
                findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
            }
        })
    }

    @Subscribe
    fun onReceiveEvent(payEvent: PayEvent) {
        // Any payment, whatever its isShare value, closes the expiry dialog and reloads
        // everything, so the new validity state replaces the expired one.
        expiredDialog?.dismiss()
        JLog.e("onReceiveEvent:PayEvent-->>${payEvent.isShare}")
        checkHasBuyCourse()
    }

    @Subscribe
    fun onReceiveEvent(returnFromRankEvent: ReturnFromRankEvent){
        // Returning from the rank screen refreshes only the rank card.
        if (returnFromRankEvent.courseType==courseType)
            getLearningRank(courseType, findViewById(R.id.layout_class_rank))
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent){
        // A course change reloads only the study situation, not the expiry bar or the rank.
        if (changeCourseEvent.courseType==courseType) getStudySituation()
    }

    /**
     * 显示到期提示
     */
    fun showExpiredDialog(message: CharSequence) {
        // Dismissing the old dialog first keeps repeated refreshes of an expired course from
        // stacking dialogs.
        expiredDialog?.dismiss()
        // Built non-cancelable. In this class it closes only when the host activity finishes, a
        // PayEvent arrives, a later refresh replaces it, or the view is destroyed. The positive
        // button opens the recharge page and leaves the dialog in place.
        expiredDialog = AlterDialog.Builder(context)
                .message(message)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText("继续学习")
                .negativeText("容朕三思")
                .onNegative(object : OnClickListener {
                    override fun onClick(dialog: View?) {
                        // Declining closes the whole host activity, not just the dialog.
                        context.finish()
                    }
                })
                .onPositive(object : OnClickListener {
                    override fun onClick(dialog: View?) {
                        gotoRecharge()
                    }
                })
                .show()
    }


    /**
     * 跳转充值界面
     */
    private fun gotoRecharge() = WebViewActivity.start(context, Constant.StaticHtml.LESSON_LIST.appendTokenAndUserId())


    /**
     * The situation card has its own pause, resume and destroy hooks, and these overrides forward
     * the fragment lifecycle to it.
     */
    override fun onPause() {
        super.onPause()
        findViewById<StudySituationView>(R.id.layout_learn_situation).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StudySituationView>(R.id.layout_learn_situation).onResume()
    }

    override fun onDestroyView() {
        // Unregistering before super stops event handlers from running against a view being torn
        // down. The dialog is dismissed so it does not outlive the view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        expiredDialog?.dismiss()
        findViewById<StudySituationView>(R.id.layout_learn_situation)?.onDestroy()
    }

    companion object {
        /**
         * Stores the course type id and isShare in the arguments. initLogic reads isShare back
         * under the same key.
         */
        fun newInstance(courseType: CourseType,isShare:Boolean): CoreCourseFragment {
            val fragment = CoreCourseFragment()
            val bundle = Bundle()
            bundle.putInt("lesson_course_type", courseType.id)
            bundle.putBoolean("isShare",isShare)
            fragment.arguments = bundle
            return fragment
        }
    }
}
