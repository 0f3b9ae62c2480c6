/*
 * Shows the morning-reading course tab: a study-situation card, a class-rank card and a start
 * button, all tied to the single course type CourseType.MORNING_READING. initLogic registers for
 * EventBus events, wires the clicks and pull-to-refresh, and starts both loads. getStudySituation
 * stores the fetched StudySituation in mStudySituation and courseInfo, which the card click and
 * the start button read later. Events for this course type reload the situation, the rank, or
 * both, and events for other course types are ignored. Registration in initLogic is undone in
 * onDestroyView.
 */
package com.telrilio.english.module.study

import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.ReturnFromRankEvent
import com.telrilio.english.event.StudyDurationUpdateEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.study.checkin.CheckInReachActivity
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_special_course.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 晨读课程
 */
class SpecialCourseFragment : BaseCourseFragment() {

    /**
     * Fixed for this fragment; every request and every event filter compares against it.
     */
    private val courseType = CourseType.MORNING_READING
    /**
     * Null until getStudySituation succeeds with a course, and the start button does nothing while
     * it is null.
     */
    private var courseInfo : CourseInfo? = null

    override fun initLogic() {
        // Paired with unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice, so this pairing lets a recreated view register again.
        EventBus.getDefault().register(this)

        layout_learn_situation.setOnClickListener {
            // Passes whatever mStudySituation holds at click time, which is still null if no load
            // has succeeded yet.
            CheckInReachActivity.start(context, courseType, mStudySituation)
        }
        layout_learn_situation.initStyle(courseType)
        getStudySituation()


        layout_class_rank.initStyle(courseType, null)
        layout_class_rank.setOnClickListener {
            RankActivity.start(context, 1, null, courseType, null)
        }

        getLearningRank(courseType, layout_class_rank)

        btn_start_study.setOnClickListener {
            val course = courseInfo?: return@setOnClickListener
            StudyMenuActivity.start(context, courseType, course)
        }

        swipeLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.purple))
        // A pull reloads both cards, but only the situation request's onLoadFinish clears the
        // spinner.
        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener{
            override fun onRefresh() {
                getStudySituation()
                getLearningRank(courseType, layout_class_rank)
            }
        })
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent) {
        JLog.e("ChangeCourseEvent", "CoreCourseFragment")
        if (changeCourseEvent.courseType == courseType) {
            getStudySituation()
        }
    }

    @Subscribe
    fun onReceiveEvent(returnFromRankEvent: ReturnFromRankEvent) {
        if (returnFromRankEvent.courseType == courseType) {
            getLearningRank(courseType, layout_class_rank)
        }
    }

    @Subscribe
    fun onStudyDurationUpdate(event: StudyDurationUpdateEvent) {
        if (event.courseType == courseType) {
            getStudySituation()
            getLearningRank(courseType, layout_class_rank)
        }
    }

    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        if (event.courseType == courseType) {
            getStudySituation()
        }
    }

    private fun getStudySituation() {
        StudyModel
                .studyApi
                .getStudySituation(courseType.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<StudySituation>(){
                    override fun onSuccess(bean: StudySituation?) {
                        mStudySituation = bean
                        courseInfo = bean?.courseInfo
                        layout_learn_situation.setData(bean)
                        layout_learn_situation.switchVisible(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Only the card is hidden; mStudySituation and courseInfo keep the values
                        // from the last successful load, so the start button can still open that
                        // course.
                        layout_learn_situation.switchVisible(false)
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        swipeLayout.isRefreshing = false
                    }
                })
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
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        layout_learn_situation?.onDestroy()
    }

    override fun getLayoutId() = R.layout.fragment_special_course
}
