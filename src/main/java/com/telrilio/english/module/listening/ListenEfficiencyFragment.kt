/*
 * Shows listening study-efficiency data and today's rank for one course series, and can be
 * refreshed by a pull gesture or by an UnLockEvent. onCreate reads the arguments written by
 * newInstance, initLogic wires the views, and lazyLoad turns on the spinner and starts the first
 * fetch through getData. Each request is bound to DESTROY_VIEW, so its callbacks stop once the
 * view is gone. The status request's finish callback is what turns the spinner off. When sales
 * mode is 1, the first load and every pull also ask the host StudyMenuActivity to check whether
 * the course has expired.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.setting.FeedBackActivity
import com.telrilio.english.module.study.RankType
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.StudyRankView
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.melmemex.app.BaseLazyFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_course_listen_information.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ListenEfficiencyFragment : BaseLazyFragment() {

    private lateinit var studyMenuActivity: StudyMenuActivity
    private lateinit var courseType: CourseType
    private var courseInfo: CourseInfo? = null
    private var saleMode: Int = 0

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // studyMenuActivity stays uninitialised when the host is some other activity. It is read
        // only in getData, and only when saleMode is 1.
        if (this.context is StudyMenuActivity) {
            studyMenuActivity = this.context as StudyMenuActivity
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the view as created for BaseLazyFragment's lazy-load handling.
        markViewCreated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets onReceiveEvent refetch the data whenever an UnLockEvent is posted.
        EventBus.getDefault().register(this)
        // arguments!! throws if the fragment was built without the bundle from newInstance. A
        // missing "data" key falls back to id 0.
        courseType = CourseType.parse(arguments!!.getInt("data", 0))
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
    }

    override fun initLogic() {
        super.initLogic()
        // A null courseInfo gives sales mode 0, which skips the expiry check in getData.
        saleMode = courseInfo?.sales_mode ?: 0
        addStatusBarView(layout_container, Color.WHITE, false)
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        swipeLayout.setOnRefreshListener { this.getData() }
        layout_class_rank.initStyle(courseType, courseInfo)
        btn_close.setOnClickListener {
            activity?.onBackPressed()
        }
        tv_help.setOnClickListener { FeedBackActivity.start(requireContext()) }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        swipeLayout.isRefreshing = true
        getData()
    }

    private fun getData() {
        getStudySituation()
        getLearningRank(layout_class_rank)
        if (saleMode == 1) {
            studyMenuActivity.checkCourseIsExpire()
        }
    }


    @Subscribe
    fun onReceiveEvent(unLockEvent: UnLockEvent) {
        // Only the status and the rank are refetched here: the spinner is not turned on and the
        // expiry check does not run.
        getStudySituation()
        getLearningRank(layout_class_rank)
    }

    /***获取学习效率数据*/
    private fun getStudySituation() {
        // A null courseInfo requests series -1. bindUntilEvent drops the result once the view is
        // destroyed, so the callbacks do not run against views that no longer exist.
        StudyModel.studyApi.getStudySituation(courseInfo?.series_id ?: -1)
            .compose(RxSchedulerHelper.io_main())
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<StudySituation>() {
                override fun onSuccess(studySituation: StudySituation?) {
                    // Uses the fixed fallback title when the response or its course info has no
                    // title.
                    tv_title.text = studySituation?.courseInfo?.title
                        ?: "学习效率"
                    layout_learn_situation.setData(studySituation)
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Only the status request turns the spinner off; the rank request never
                    // touches it.
                    if (swipeLayout.isRefreshing) {
                        swipeLayout.isRefreshing = false
                    }
                }
            })
    }

    /**
     * 获取听力排名
     */
    fun getLearningRank(studyRankView: StudyRankView) {
        StudyModel.getRank(
            courseInfo?.series_id ?: -1, RankType.TODAY
        ).compose(RxSchedulerHelper.io_main())
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<RankEntity>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed rank request hides the rank view.
                    switchVisible(studyRankView, false)
                }

                override fun onSuccess(rankEntity: RankEntity?) {
                    val studyranklist = rankEntity?.studyranklist
                    // The view is shown only when the entity, a non-empty studyranklist and
                    // mestudyInfo are all present. For example, an empty list hides it even when
                    // mestudyInfo exists.
                    val result = rankEntity != null && studyranklist != null && !studyranklist.isEmpty() && rankEntity.mestudyInfo != null
                    switchVisible(studyRankView, result)
                    if (result) {
                        studyRankView.setData(rankEntity, 1)
                    }
                }

                // Overriding with an empty body skips BaseSubscriber's own API-error handling. The
                // rank view keeps whatever visibility it already had.
                override fun onApiError(apiException: APiException?) {}
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_listen_information
    }

    companion object {
        fun newInstance(
            courseType: CourseType,
            courseInfo: CourseInfo?
        ): ListenEfficiencyFragment {
            val fragment = ListenEfficiencyFragment()
            val bundle = Bundle()
            // These keys must match the ones onCreate reads: the course type is stored by its id
            // and rebuilt there with CourseType.parse.
            bundle.putInt("data", courseType.id)
            bundle.putParcelable("lesson_courseInfo", courseInfo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
