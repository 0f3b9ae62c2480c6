/*
 * Shows a course's study situation and today's learning rank, with the layout chosen by the course
 * type passed in the arguments. initLogic reads the arguments, sets up the views, registers on the
 * default EventBus and makes the first getData call. After that, data is reloaded by
 * pull-to-refresh and by EventBus events. Each event handler acts only when the event's course
 * type matches this fragment's. Both requests stop delivering results at DESTROY_VIEW, and
 * onDestroyView unregisters from the bus.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.ReturnFromRankEvent
import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_study.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StudyFragment : BaseFragment() {


    /**
     * Copied from courseInfo.sales_mode once in initLogic; when it is 1, every getData also asks
     * the host activity to check whether the course has expired.
     */
    private var saleMode: Int = 0

    companion object {
        /**
         * Writes the three argument keys that initLogic reads back; courseInfo may be null.
         */
        fun newInstance(courseType: CourseType, courseInfo: CourseInfo?, isShare: Boolean): StudyFragment {
            val fragment: StudyFragment = StudyFragment()
            val bundle: Bundle = Bundle()
            bundle.putInt("lesson_course_type", courseType.id)
            bundle.putParcelable("lesson_courseInfo", courseInfo)
            bundle.putBoolean("isShare", isShare)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Puts only the type in the arguments, so courseInfo starts null, isShare false and
         * saleMode 0.
         */
        fun newInstance(courseType: CourseType): StudyFragment {
            val fragment: StudyFragment = StudyFragment()
            val bundle: Bundle = Bundle()
            bundle.putInt("lesson_course_type", courseType.id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var courseType: CourseType = CourseType.STANDARD
    private var courseInfo: CourseInfo? = null
    private var isShare = false
    private var mStudySituation: StudySituation? = null
    /**
     * Set only when the attached context is a StudyMenuActivity; otherwise the recharge and expiry
     * calls are skipped through the safe calls.
     */
    private var studyMenuActivity: StudyMenuActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (this.context is StudyMenuActivity) {
            this.studyMenuActivity = this.context as StudyMenuActivity
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_study

    override fun initLogic() {
        courseType = CourseType.parse(arguments?.getInt("lesson_course_type"))
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
        isShare = arguments?.getBoolean("isShare") ?: false
        saleMode = courseInfo?.sales_mode ?: 0
        // STANDARD and MORNING_READING show the start button and keep the bottom padding, and
        // MORNING_READING also hides the title bar and uses a purple refresh colour; every other
        // type gets a close button, a status bar view and no padding.
        when (courseType) {
            CourseType.STANDARD -> {
                layout_title.switchVisible(true)
                btn_close.switchVisible(false)
                btn_start_study.switchVisible(true)
                // Falls back to a fixed title when courseInfo is null or its title is empty.
                tv_title.text = if (courseInfo?.title.isNullOrEmpty()) "爱秀课" else courseInfo?.title
                layout_content.setPadding(0, 0, 0, context.resources.getDimension(R.dimen.special_study_padding_bottom).toInt())
            }
            CourseType.MORNING_READING -> {
                layout_title.switchVisible(false)
                btn_close.switchVisible(false)
                btn_start_study.switchVisible(true)
                tv_title.text = "iShow专区"
                layout_content.setPadding(0, 0, 0, context.resources.getDimension(R.dimen.special_study_padding_bottom).toInt())
                swipeLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.purple))
            }
            else -> {
                layout_title.switchVisible(true)
                btn_close.switchVisible(true)
                btn_start_study.switchVisible(false)
                tv_title.text = courseInfo?.title
                layout_content.setPadding(0, 0, 0, 0)
                swipeLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary))
                layout_container.addStatusBarView(-1)
                btn_close.setOnClickListener { context.finish() }
            }
        }


        // Registered before the first load and paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        getData()

        layout_learn_situation.initStyle(courseType)
        layout_class_rank.initStyle(courseType, null)
        // The refresh spinner is cleared only by the study situation callbacks, not by the rank
        // request.
        swipeLayout.setOnRefreshListener {
            getData()
        }

        layout_recharge.rechargeListener = (object : RechargeListener {
            override fun onClickRecharge() {
                studyMenuActivity?.gotoRecharge()
            }
        })

        btn_start_study.setOnClickListener {
            // Ignored until courseInfo is known, either from the arguments or from a later study
            // situation response.
            if (courseInfo == null)
                return@setOnClickListener
            StudyMenuActivity.start(context, courseType, courseInfo)
        }
    }

    /**
     * The course type filter lets fragments for other course types ignore the event.
     */
    @Subscribe
    fun onStudyDurationUpdate(event: StudyDurationUpdateEvent) {
        if (event.courseType == courseType) {
            getData()
        }
    }

    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        if (event.courseType == courseType) {
            getData()
        }
    }

    /**
     * Starts two independent requests, so their results may arrive in either order.
     */
    private fun getData() {
        getStudySituation()
        getLearningRank(courseType, layout_class_rank,add_group)
        if (saleMode==1){
            studyMenuActivity?.checkCourseIsExpire()
        }
    }

    private fun getStudySituation() {
        // Binding to DESTROY_VIEW drops the response once the view is gone, so the callbacks never
        // touch views that no longer exist.
        StudyModel.studyApi.getStudySituation(courseType.id).compose(RxSchedulerHelper.io_main()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(object : BaseSubscriber<StudySituation>() {
            override fun onSuccess(t: StudySituation?) {
                mStudySituation = t
                // Only these two types take courseInfo from the server; other types keep the one
                // from the arguments.
                if (courseType == CourseType.STANDARD || courseType == CourseType.MORNING_READING ) {
                    courseInfo = t?.courseInfo
                }
                layout_learn_situation.setData(t)
                layout_learn_situation.switchVisible(true)
                swipeLayout.isRefreshing = false
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                layout_learn_situation.switchVisible(false)
                swipeLayout.isRefreshing = false
            }
        })
    }

    /**
     * The views are passed in by the caller, and addGroupView is optional, so a caller can show
     * the rank without an add-group prompt.
     */
    fun getLearningRank(courseType: CourseType, studyRankView: StudyRankView, addGroupView: RelativeLayout? = null) {
        StudyModel.getRank(courseType, RankType.TODAY)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<RankEntity>() {
                    // This override does nothing, so whatever BaseSubscriber routes here leaves
                    // both views as they were.
                    override fun onApiError(apiException: APiException?) {
                    }

                    override fun onSuccess(t: RankEntity?) {
                        // For example, a non-empty studyranklist with mestudyInfo present shows
                        // the rank and hides the add-group view; an empty list or a missing
                        // mestudyInfo hides the rank and shows the add-group view.
                        val result = t != null && !t.studyranklist.isNullOrEmpty() && t.mestudyInfo != null
                        studyRankView.switchVisible(result)
                        if (result) {
                            addGroupView?.switchVisible(false)
                            studyRankView.setData(t!!, 1)
                        } else {
                            if ( addGroupView != null) {
                                addGroupView.switchVisible(true)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        studyRankView.switchVisible(false)
                    }
                })
    }


    /**
     * 支付结束
     */
    @Subscribe
    fun onReceiveEvent(payEvent: PayEvent) {
        // Unlike the other handlers, this reloads for any course type.
        JLog.e("onReceiveEvent:PayEvent-->>${payEvent.isShare}")
             getData()
    }

    @Subscribe
    fun onReceiveEvent(returnFromRankEvent: ReturnFromRankEvent) {
        // Only the rank is reloaded, not the study situation.
        if (returnFromRankEvent.courseType == courseType)
            getLearningRank(courseType,layout_class_rank,add_group)
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent){
        if (changeCourseEvent.courseType==courseType){
            // Storing the new info in the arguments lets a later initLogic read it back; only the
            // study situation is then reloaded, and saleMode is left unchanged.
            courseInfo=changeCourseEvent.courseInfo
            arguments?.putParcelable("lesson_courseInfo",courseInfo)
            getStudySituation()

        }

    }

    override fun onPause() {
        super.onPause()
        layout_learn_situation.onPause()
    }

    override fun onResume() {
        super.onResume()
        layout_learn_situation.onResume()
    }

    override fun onDestroyView() {
        // Unregistered before super, so no event can call getData while the views are being torn
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        layout_learn_situation?.onDestroy()
    }

}
