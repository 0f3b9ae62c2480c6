/*
 * Shows a study-efficiency screen for one course type: minutes studied, a score ring, and a
 * check-in button whose state follows from those minutes. onCreate reads the course type and
 * course info from the arguments and turns a config limit into a minute threshold. lazyLoad,
 * pull-to-refresh and the EventBus handlers call getEfficiency, which updates duration and ring
 * and, once the threshold is met, calls getStudySituation to learn whether today is already
 * checked in. The two flags those responses set, mCanCheckin and mTodayHasCheckin, decide what a
 * tap on the check-in button does.
 */
package com.telrilio.english.module.study

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.telrilio.english.EfficiencyRemindActivity
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.FinishLessonEvent
import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonConfigManager
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.setting.FeedBackActivity
import com.telrilio.english.module.study.bean.ResultEfficiency
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.study.checkin.CheckInActivity
import com.telrilio.english.module.study.checkin.CheckInShareActivity
import com.telrilio.english.utils.appendToken
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.RingView
import com.melmemex.app.BaseLazyFragment
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.widget.SpecialTextView
import com.trello.rxlifecycle2.android.FragmentEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EfficiencyFragment : BaseLazyFragment() {

    /**
     * Set on each efficiency response: true once mAlreadyStudyTime reaches mCheckinTimeLevel. The
     * check-in click reads it.
     */
    var mCanCheckin: Boolean = false
    /**
     * Minute threshold for check-in. It stays 0 for course types other than STANDARD and
     * MORNING_READING, so any duration passes the check.
     */
    private var mCheckinTimeLevel: Int = 0
    /**
     * Set only in getStudySituation, which runs only after mCanCheckin became true. The click
     * reads it only inside the mCanCheckin branch.
     */
    var mTodayHasCheckin: Boolean = false

    private var courseInfo: CourseInfo? = null

    /**
     * Assigned in onCreate. The click handlers and event handlers read it, so they depend on
     * onCreate having run first.
     */
    private lateinit var courseType: CourseType
    /**
     * Result of getStudySituation's sibling call getStudyTime on the server length. It is compared
     * with the minute threshold and shown in tv_duration.
     */
    var mAlreadyStudyTime: Long = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        markViewCreated()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_efficiency
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The `!!` throws if the fragment has no arguments; newInstance sets them. The id is
        // stored under "data", and a missing key parses id 0.
        courseType = CourseType.parse(arguments!!.getInt("data", 0))
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
        val commonConfig = CommonConfigManager.getCommonConfig(requireContext())
        if (courseType === CourseType.STANDARD) {
            // Without config the fallback is 1800, giving a level of 30. The division is integer,
            // so 1799 gives 29.
            val ishowLimitTime = commonConfig?.globalConfigInfo?.ishow_limit_time ?: (1800)
            mCheckinTimeLevel = ishowLimitTime / 60
        } else if (courseType === CourseType.MORNING_READING) {
            // The fallback of 1200 gives a threshold of 20.
            val exclusiveLimitTime = commonConfig?.globalConfigInfo?.exclusive_limit_time ?: (1200)
            mCheckinTimeLevel = exclusiveLimitTime / 60
        }
    }

    //打卡成功更新
    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        // The reload also re-runs getStudySituation when the threshold is met, so the button turns
        // into the share state after a check-in.
        getEfficiency(courseType.id)
    }

    //切换课程
    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent) {
        // Only the course info changes; courseType stays the one parsed in onCreate.
        courseInfo = changeCourseEvent.courseInfo
        // Writing the new course back into the arguments lets a recreated fragment restore it in
        // onCreate.
        arguments?.putParcelable("lesson_courseInfo", courseInfo)
    }

    override fun initLogic() {
        super.initLogic()
        requireView().findViewById<LinearLayout>(R.id.layout_container).addStatusBarView()
        // The balance comes from the cached user entity and shows 0 when the entity or coin info
        // is missing.
        requireView().findViewById<TextView>(R.id.tv_coin).text = (UserManager.getUserEntity(requireContext())?.userCoinInfo?.balance ?: 0).toString()
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        // The spinner started by the gesture is cleared in getEfficiency's onLoadFinish.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            getEfficiency(courseType.id)
        }
        requireView().findViewById<RingView>(R.id.ring).setOnClickListener { EfficiencyRemindActivity.start(requireContext()) }
        requireView().findViewById<TextView>(R.id.tv_study_gift).setOnClickListener {
            WebViewActivity.start(requireContext(), Constant.StaticHtml.SEND_GIFY_ISHOW_ACTIVITY.appendToken())
        }
        requireView().findViewById<TextView>(R.id.tv_study_plan).setOnClickListener {
            val type = courseType
            // When courseInfo is null, this click does nothing.
            courseInfo?.let { courseInfo ->
                StudyPlanActivity.start(requireActivity(), type, courseInfo.id)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_help).setOnClickListener {
            FeedBackActivity.start(requireContext())
        }

        requireView().findViewById<TextView>(R.id.btn_checkin).setOnClickListener {
            // There are three outcomes: share poster if already checked in today, the check-in
            // screen if not, or a toast with the remaining minutes.
            if (mCanCheckin) {
                if (mTodayHasCheckin) {
                    // Binding to DESTROY_VIEW drops a response that arrives after the view is
                    // gone, so the callbacks do not reach a missing context.
                    StudyModel.getShareData(3, courseType.id)
                            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe(object : BaseSubscriber<ResultShareData>() {
                                override fun onSuccess(result: ResultShareData) {
                                    // 打开分享海报
                                    CheckInShareActivity.start(requireContext(), courseType, result, -1)
                                }

                                override fun onFail(throwable: Throwable?) {
                                    ToastUtil.toast(getContext(), "数据获取失败")
                                }
                            })
                } else {
                    CheckInActivity.start1(requireContext(), courseInfo)
                }
            } else {
                // For example, with a threshold of 30 and 12 minutes studied, the toast shows 18.
                ToastUtil.toast(getContext(), "你还差${mCheckinTimeLevel - mAlreadyStudyTime}分钟才可以打卡，请继续学习哦~")
            }
        }
        requireView().findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            WebViewActivity.start(requireContext(), Constant.StaticHtml.INVITE.appendToken())
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // The spinner shows during the first load; onLoadFinish hides it whether the request
        // succeeds or fails.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        getEfficiency(courseType.id)
    }

    //学习时长更新
    @Subscribe
    fun onStudyDurationUpdate(event: StudyDurationUpdateEvent) {
        getEfficiency(courseType.id)
    }

    //课程结束更新金币
    @Subscribe
    fun onUpdateCoins(event: FinishLessonEvent) {
        // Safe calls are used because the event can arrive while the fragment has no view.
        view?.findViewById<TextView>(R.id.tv_coin)?.text = (UserManager.getUserEntity(requireContext())?.userCoinInfo?.balance ?: 0).toString()
    }

    /*** 获取学习效率 */
    private fun getEfficiency(series_id: Int) {
        // Bound until DESTROY rather than DESTROY_VIEW, so callbacks can run after the view is
        // destroyed. The view null checks below return early in that case.
        StudyModel.getEfficiency(series_id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ResultEfficiency>() {
                    override fun onSuccess(result: ResultEfficiency) {
                        if (view == null) return
                        // The server length is converted by getStudyTime before the comparison. A
                        // score of 75 sets the ring angle argument to 0.75.
                        mAlreadyStudyTime = getStudyTime(result.efficiencyInfo.length.toLong())
                        requireView().findViewById<SpecialTextView>(R.id.tv_duration).text = mAlreadyStudyTime.toString()
                        // 设置角度
                        requireView().findViewById<RingView>(R.id.ring).setAngle(result.efficiencyInfo.score / 100F, result.efficiencyInfo.score)
                        //判断是否可以打卡
                        if (mAlreadyStudyTime >= mCheckinTimeLevel) {
                            // The button style is left to getStudySituation, which decides between
                            // the share and the check-in look.
                            mCanCheckin = true
                            getStudySituation()
                        } else {
                            mCanCheckin = false
                            requireView().findViewById<TextView>(R.id.btn_checkin).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_corner_normal)
                            requireView().findViewById<TextView>(R.id.btn_checkin).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                            // For example, with a threshold of 20 and 5 minutes studied, the text
                            // says 15 minutes remain.
                            requireView().findViewById<TextView>(R.id.btn_checkin).text = "继续学习${mCheckinTimeLevel - mAlreadyStudyTime}分钟可打卡"
                        }
                        // Reached only on a successful response, so failures do not change the
                        // button's visibility.
                        requireView().findViewById<TextView>(R.id.btn_checkin).visibility = View.VISIBLE
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        if (view == null) return
                        // The flag is cleared only when set, so a refresh that is not showing a
                        // spinner leaves it untouched.
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    }
                })
    }

    /*** 获取学习打卡情况 */
    private fun getStudySituation() {
        // This call uses studyApi directly, so it applies io_main itself to deliver on the main
        // thread. It is bound to DESTROY_VIEW, and requireView below relies on that binding.
        StudyModel.studyApi.getStudySituation(courseType.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<StudySituation>() {
                    override fun onSuccess(t: StudySituation?) {
                        // A null response, missing status info or missing status all count as not
                        // checked in.
                        mTodayHasCheckin = t?.dayClockStatusInfo?.status?.toBoolean() ?: false
                        if (mTodayHasCheckin) {
                            requireView().findViewById<TextView>(R.id.btn_checkin).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_corner_gray_stroke)
                            requireView().findViewById<TextView>(R.id.btn_checkin).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))
                            requireView().findViewById<TextView>(R.id.btn_checkin).text = "今日已打卡，点击分享海报"
                        } else {
                            requireView().findViewById<TextView>(R.id.btn_checkin).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_corner_active)
                            requireView().findViewById<TextView>(R.id.btn_checkin).setTextColor(Color.WHITE)
                            requireView().findViewById<TextView>(R.id.btn_checkin).text = "去打卡"
                        }
                    }

                })
    }

    companion object {
        /**
         * Stores the course type id under "data", which onCreate parses back. courseInfo may be
         * null, and the study plan click then does nothing.
         */
        fun newInstance(courseType: CourseType, courseInfo: CourseInfo?): EfficiencyFragment {
            return EfficiencyFragment().apply {
                arguments = Bundle().apply {
                    putInt("data", courseType.id)
                    putParcelable("lesson_courseInfo", courseInfo)
                }
            }
        }
    }
}
