/*
 * Provides subclass fragments with two loaders for a course type: the learning situation and
 * today's rank. Each loader subscribes on IO, delivers on the main thread, and fills and shows or
 * hides the views passed in. Results are dropped once the fragment's view is destroyed.
 */
package com.telrilio.english.module.study

import android.widget.RelativeLayout
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.widget.StudySituationView
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

open class BaseCourseFragment : BaseFragment() {

    /**
     * Set only by a successful situation load, so it can be null. A failed load leaves the
     * previous value in place.
     */
    var mStudySituation: StudySituation? = null

    fun getLearningSituation(courseType: CourseType, layoutLearnSituation: StudySituationView) {
        // Binding until DESTROY_VIEW disposes the request with the view, so late callbacks never
        // touch the passed views after teardown.
        StudyModel.studyApi
            .getStudySituation(courseType.id)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<StudySituation>() {
                override fun onSuccess(data: StudySituation?) {
                    mStudySituation = data
                    layoutLearnSituation.setData(data)
                    layoutLearnSituation.switchVisible(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The view is hidden, but mStudySituation is not cleared here.
                    layoutLearnSituation.switchVisible(false)
                }
            })
    }

    fun getLearningRank(courseType: CourseType, studyRankView: StudyRankView, addGroupView: RelativeLayout? = null) {
        StudyModel.getRank(courseType, RankType.TODAY)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<RankEntity>() {
                override fun onSuccess(data: RankEntity?) {
                    // The rank view is only shown when there is a non-empty list and the user's own entry
                    val visible = data != null && !data.studyranklist.isNullOrEmpty() && data.mestudyInfo != null
                    // For example, a response with an empty studyranklist hides the rank view and
                    // shows addGroupView instead, if one was given.
                    studyRankView.switchVisible(visible)
                    if (visible) {
                        studyRankView.setData(data, 1)
                    } else addGroupView?.switchVisible(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    studyRankView.switchVisible(false)
                }

                override fun onApiError(apiException: APiException?) {
                }
            })
    }
}
