/*
 * Lists a unit's topics, lets the user open an unlocked one and keeps the list scrolled to the
 * topic being studied. newInstance stores the arguments; onCreate and initLogic read them, and
 * initLogic also gives the adapter the cached last-learned lesson. A tap posts OnClickTopicEvent
 * and checks the unlock rule. It then either reopens the cached lesson, asks before replacing it,
 * or shows DownloadDialogFragment, whose unzip-success callback parses the lesson and starts
 * NormalLessonActivity. EventBus events keep the update star, current lesson and charge info in
 * step; registration happens in initLogic and is undone in onDestroyView.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.event.ChargeInfoEvent
import com.telrilio.english.event.OnClickTopicEvent
import com.telrilio.english.module.lesson.DownloadDialogFragment
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.NormalLessonActivity
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitListEntity
import com.telrilio.english.module.lesson.parseLesson
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.ToastUtil

import java.io.File

import kotlinx.android.synthetic.main.fragment_lesson_going.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LessonGoingFragment : BaseFragment(), DownloadDialogFragment.UnZipListener {

    companion object {
        /**
         * The bundle keys written here must match the keys read back in onCreate and initLogic.
         * lessonCategory is nullable here, but initLogic requires it to be present.
         */
        fun newInstance(entity: UnitListEntity, lessonCategory: LessonCategory?, currentTopicId: Long, showUpdateStar: Boolean): LessonGoingFragment {
            return LessonGoingFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("data", entity)
                bundle.putParcelable("lesson_entity", lessonCategory)
                bundle.putLong("currentTopicId", currentTopicId)
                bundle.putBoolean("show_update_star", showUpdateStar)
                arguments = bundle
            }
        }
    }

    private lateinit var studyMenuActivity: StudyMenuActivity
    private var unitListEntity: UnitListEntity? = null
    private lateinit var mAdapter: LessonGoingAdapter
    private lateinit var lessonCategory: LessonCategory
    var mIsBackground: Boolean = false
    override fun getLayoutId(): Int = R.layout.fragment_lesson_going

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // studyMenuActivity is lateinit and set only when the host is a StudyMenuActivity.
        // initLogic and rechargeListener both read it, so any other host throws
        // UninitializedPropertyAccessException at those points.
        if (this.context is StudyMenuActivity) {
            studyMenuActivity = this.context as StudyMenuActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unitListEntity = arguments?.getParcelable("data")
    }

    override fun initLogic() {
        EventBus.getDefault().register(this)
        mAdapter = LessonGoingAdapter()
        mAdapter.setData(unitListEntity?.topicList)

        // Both !! operators throw if the arguments or the "lesson_entity" parcelable are missing.
        lessonCategory = arguments!!.getParcelable("lesson_entity")!!
        // This is a Long?, so missing arguments give null, no topic matches it, and the list
        // scrolls to the top.
        val currentTopicId = arguments?.getLong("currentTopicId")
        val showUpdateStart = arguments?.getBoolean("show_update_star") ?: false
        val lastLessonEntityCache = LessonCacheManager.getLastLearnLesson(lessonCategory)

        mAdapter.lastLessonEntity = lastLessonEntityCache
        mAdapter.courseInfo = lessonCategory.courseInfo

        recyclerView.layoutManager = LinearLayoutManager(context)

        mAdapter.showUpdateStart = showUpdateStart
        recyclerView.adapter = mAdapter
        mAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                (mAdapter.getItem(position) as TopicList?)?.let {
                    EventBus.getDefault().post(OnClickTopicEvent())
                    // When unlocking_mode is 4, every topic opens without checks. Otherwise the
                    // topic's unlock status must convert to true through toBoolean; if it does
                    // not, a toast is shown and nothing opens.
                    if (lessonCategory.courseInfo.unlocking_mode != 4) {
                        if (it.unlockStatusInfo?.status?.toBoolean() == true) {
                            doWhenTopicUnlock(it)
                        } else {
                            ToastUtil.toast(context, "上个课程至少获得1星,才能解锁本课程哦!")
                        }
                    } else {
                        doWhenTopicUnlock(it)
                    }
                }
            }
        }

        // firstOrNull gives null when no topic has the stored id; moveTopic then scrolls to
        // position 0.
        val currentTopic = unitListEntity?.topicList?.firstOrNull { it.topicInfo.id == currentTopicId }
        moveTopic(currentTopic)
        chargeInfoView.setData(studyMenuActivity.chargeInfo)
        chargeInfoView.rechargeListener = rechargeListener
    }

    // Clicked topics scroll to the next item, otherwise the list shows the item before the topic
    private fun moveTopic(topic: TopicList?, isClick: Boolean = false) {
        if (topic != null) {
            // indexOf returns -1 for a topic not in the list, and a null list gives 0.
            val index = unitListEntity?.topicList?.indexOf(topic) ?: 0
            JLog.e("moveTopic","index:" + index)

            if (isClick) {
                // With 5 topics, a click on index 2 scrolls to 3, and a click on index 4 fails 5 <
                // 5 and scrolls to 4. A null list turns the size into -2, so the check fails and
                // the list scrolls to index.
                if ((index + 1) < (unitListEntity?.topicList?.size ?: -2)) {
                    recyclerView?.scrollToPosition(index + 1)
                } else {
                    recyclerView?.scrollToPosition(index)
                }
            } else {
                // On the initial, non-click path, a topic at index 3 scrolls to position 2, which
                // leaves the previous topic showing above it.
                recyclerView?.scrollToPosition(index - 1)
            }
        } else {
            recyclerView?.scrollToPosition(0)
        }

    }

    var rechargeListener: RechargeListener = object : RechargeListener {
        override fun onClickRecharge() {
            studyMenuActivity.gotoRecharge()
        }
    }

    private fun doWhenTopicUnlock(mTopic: TopicList) {
        val lastLesson = LessonCacheManager.getLastLearnLesson(lessonCategory)
        if (lastLesson != null) {
            // A cached lesson counts as started only when curIndex is 0 or more; otherwise a tap
            // goes straight to the download.
            val hasStudyHistory = lastLesson.curIndex >= 0

            JLog.e("lastLessonEntityCache", "hasStudyHistory:" + hasStudyHistory)
            val lastTopic = lastLesson.category.topicInfo
            if (lastTopic != null && hasStudyHistory) {
                // Picking a different topic while another has progress needs confirmation, because
                // the download replaces the unfinished lesson. Only the positive button continues.
                if (lastTopic.id != mTopic.topicInfo.id) {

                    MaterialDialog.Builder(context)
                            .title("确定开始新课程?")
                            .content("开始新课程将失去未完成课程的数据，包括学习成果与获得的秀币。")
                            .positiveText("开始新课程")
                            .negativeText("容我想想")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    handleDownload(lessonCategory, mTopic)
                                }
                            })
                            .show()

                } else {
                    // The same topic reopens the cached lesson's category directly, without
                    // downloading again.
                    moveTopic(mTopic, true)
                    NormalLessonActivity.start(context, lastLesson.category)
                }
            } else {
                handleDownload(lessonCategory, mTopic)
            }
        } else {
            handleDownload(lessonCategory, mTopic)
        }
    }

    private fun handleDownload(lessonCategory: LessonCategory, mTopic: TopicList?) {
        startDownload(lessonCategory, mTopic)
    }

    private fun startDownload(lessonCategory: LessonCategory, mTopic: TopicList?) {
        // The !! throws on a null topic; every caller in this class passes a non-null one.
        val dialog = DownloadDialogFragment.newInstance(lessonCategory, mTopic!!)
        // This fragment receives the unzip callbacks, so a finished download leads into
        // openStudyActivity.
        dialog.unZipListener = this
        dialog.show(parentFragmentManager, "Download")
    }

    private fun openStudyActivity(lessonCategory: LessonCategory, mTopic: TopicList?) {
        // A null result from parseLesson counts as failure and only shows a toast.
        val lesson = parseLesson(lessonCategory, mTopic?.topicInfo)
        if (lesson != null) {
            // The adapter gets the new lesson before it is refreshed, so the list shows the new
            // current topic.
            mAdapter.lastLessonEntity = lesson
            JLog.e("ChangeCurrentTopicEvent", "openStudyActivity-->>")
            mAdapter.notifyDataChanged()
            moveTopic(mTopic, true)
            NormalLessonActivity.start(context, lessonCategory)
        } else {
            ToastUtil.toast(context, "加载课程失败")
        }

    }

    override fun onUnZipSuccess(file: File, lessonCategory: LessonCategory, mTopic: TopicList?) {
        JLog.e("UnZipListener", "onUnZipSuccess:" + file.absolutePath)
        openStudyActivity(lessonCategory, mTopic)
    }


    /**
     * Unzip failures are only logged, and the user sees no message here.
     */
    override fun onUnZipError(e: Throwable, lessonCategory: LessonCategory) {
        JLog.e("UnZipListener", "onUnZipError:" + e)

    }

    @Subscribe
    fun onReceivedEvent(event: OnClickTopicEvent) {
        // Writing false back into the arguments keeps the star hidden when initLogic reads the
        // bundle again after the fragment is recreated.
        arguments?.putBoolean("show_update_star", false)
        mAdapter.showUpdateStart = false
        mAdapter.notifyDataChanged()
    }

    @Subscribe
    fun onReceivedEvent(changeCurrentTopicEvent: ChangeCurrentTopicEvent) {
        // The lesson carried by the event becomes the adapter's current lesson, so the list
        // follows lessons changed elsewhere.
        mAdapter.lastLessonEntity = changeCurrentTopicEvent.lessonEntity
        JLog.e("ChangeCurrentTopicEvent", "ChangeCurrentTopicEvent-->>")
        mAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onReceivedEvent(chargeInfoEvent: ChargeInfoEvent) {
        JLog.e("onReceivedEvent", chargeInfoEvent.checkCourseEntity.toString())
        // Charge info from the event replaces what initLogic took from the activity.
        chargeInfoView.setData(chargeInfoEvent.checkCourseEntity)
    }

    override fun onResume() {
        super.onResume()
        // mIsBackground is true from onStop until the next onResume.
        mIsBackground = false
    }

    override fun onStop() {
        super.onStop()
        mIsBackground = true
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the register call in initLogic, so events stop reaching
        // the fragment once its view and adapter are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
