/*
 * Shows the topics of one course unit in a list and, on a tap, opens the listening study screen
 * for that topic. A tap is accepted only when the topic's unlock status allows it, or always when
 * the course unlocking mode is 4. The app then resumes the cached lesson if it belongs to the same
 * topic, asks for confirmation if another topic was in progress, or starts a new one. A new lesson
 * is parsed from its JSON file, which is downloaded and unzipped through DownloadDialogFragment
 * first if missing. The shared lessonCategory is rewritten on every tap, and the EventBus
 * registration in initLogic is undone in onDestroyView.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.DownloadDialogFragment
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitListEntity
import com.telrilio.english.module.listening.bean.ListenLearnEntity
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 排课中课程，听力课程
 * Use the [LessonListenGoingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LessonListenGoingFragment : BaseFragment(), DownloadDialogFragment.UnZipListener {
    //是否在activity背景里，false不在，true在
    var mIsBackground: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson_going_listen
    }

    /**
     * Read from the "data" argument in onCreate; when null, no topic matches during the initial
     * scroll and the list scrolls to the top.
     */
    private var unitListEntity: UnitListEntity? = null
    private lateinit var mAdapter: LessonGoingListenAdapter
    private var courseType: CourseType? = null
    /**
     * Set in initLogic before any click can arrive; its topicInfo is overwritten with the tapped
     * topic on each accepted tap.
     */
    private lateinit var lessonCategory: LessonCategory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unitListEntity = arguments?.getParcelable("data")
    }

    /**
     * Registers with EventBus here, which pairs with the unregister in onDestroyView, so a view
     * recreated later registers again.
     */
    override fun initLogic() {
        EventBus.getDefault().register(this)
        mAdapter = LessonGoingListenAdapter()
        mAdapter.setData(unitListEntity?.topicList)
        // Throws if the "lesson_entity" argument is missing or null, even though newInstance
        // accepts a null category.
        lessonCategory = arguments!!.getParcelable<LessonCategory>("lesson_entity")!!
        // getLong gives 0 when the key is absent, and no topic is expected to match that id.
        val currentTopicId = arguments?.getLong("currentTopicId")
        courseType = CourseType.parse(lessonCategory.courseInfo.id)
        mAdapter.courseInfo = lessonCategory.courseInfo
        // Seeds the adapter with the cached last-learned lesson so the list can mark it before any
        // event arrives.
        mAdapter.listenLessonEntity = ListenLessonCacheManager.getLastLearnLesson(lessonCategory)
        val footView = View(context)
        // An empty 60dp footer leaves room below the last topic.
        footView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(60f))
        mAdapter.setFootView(footView)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SimpleDivider(DisplayUtil.dip2px(context, 12f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                val mTopic = mAdapter.getItem(position) as TopicList?
                if (mTopic != null) {
                    // Outside mode 4, taps on topics whose unlock status is missing or false are
                    // ignored silently.
                    if (lessonCategory.courseInfo.unlocking_mode != 4) {
                        val unlockStatusInfo = mTopic.unlockStatusInfo
                        if (unlockStatusInfo != null && unlockStatusInfo.status.toBoolean()) {
                            doWhenTopicUnlock(mTopic)
                        }
                    } else {
                        doWhenTopicUnlock(mTopic)
                    }
                }
            }
        })
        val mTopic = unitListEntity?.topicList?.find {
            it.topicInfo.id==currentTopicId
        }
        if (mTopic!=null){
            val indexOf = unitListEntity?.topicList?.indexOf(mTopic) ?:0
            // Scrolls to the item before the current topic so it has context above it, e.g. index
            // 3 scrolls to position 2.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(indexOf-1)
        }else{
            // No topic matches the passed id, so the list returns to the top.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }


    /**
     * Chooses between resuming and starting fresh, based on the cached last-learned lesson for
     * this category.
     */
    private fun doWhenTopicUnlock(mTopic: TopicList) {
        val lastLearnLesson: ListenLearnEntity? = ListenLessonCacheManager.getLastLearnLesson(lessonCategory)
        // Set before branching so the study activity, the download dialog and the parser all see
        // the tapped topic.
        lessonCategory.topicInfo = mTopic.topicInfo
        if (lastLearnLesson != null) {
            val topicInfo = lastLearnLesson.lessonEntity.topicInfo
            val lessonPageList = lastLearnLesson.lessonPageList
            if (topicInfo != null && !lessonPageList.isNullOrEmpty()) {
                if (topicInfo.id == mTopic.topicInfo.id) {
                    // The cache holds pages for this same topic, so the lesson resumes without
                    // checking for or re-reading the JSON file.
                    ListeningStudyActivity.start(requireContext(), lessonCategory, mTopic.unlockStatusInfo?.point ?: 0)
                    return
                } else {
                    //续课弹窗
                    MaterialDialog.Builder(context)
                            .title("确定开始新课程?")
                            .content("开始新课程，中途退出的课程进度将不再保存，需重头开始学习")
                            .positiveText("开始新课程")
                            .negativeText("容朕想想")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    // Only the positive button starts the new topic; the negative
                                    // one just closes the dialog.
                                    startDownload(lessonCategory, mTopic)
                                }
                            })
                            .show()
                }
            } else {
                // A cache without a topic or pages counts as nothing to resume.
                startDownload(lessonCategory, mTopic)
            }
        } else {
            startDownload(lessonCategory, mTopic)
        }
    }

    /**
     * Posted when the current topic changes elsewhere; it swaps the adapter's lesson and redraws
     * every row.
     */
    @Subscribe
    fun onReceivedEvent(changeCurrentTopicEvent: ChangeCurrentTopicEvent) {
        mAdapter.listenLessonEntity = changeCurrentTopicEvent.listenLearnEntity
        mAdapter.notifyDataSetChanged()
    }


    /**
     * An existing JSON file skips the download. Otherwise the dialog reports back through
     * onUnZipSuccess or onUnZipError. The null assertion on mTopic applies only on the download
     * path.
     */
    private fun startDownload(lessonCategory: LessonCategory, mTopic: TopicList?) {
        if (lessonCategory.getJsonFile().exists()) {
            openStudyActivity(lessonCategory, mTopic)
        } else {
            val downloadDialogFragment = DownloadDialogFragment.newInstance(lessonCategory, mTopic!!)
            downloadDialogFragment.unZipListener = this
            downloadDialogFragment.show(fragmentManager, "Download")
        }
    }


    /**
     * Parses the lesson from the category's files, refreshes the adapter with it, then launches
     * the study screen with the topic's unlock point, or 0 when absent.
     */
    private fun openStudyActivity(lessonCategory: LessonCategory, mTopic: TopicList?) {
        val it = ListenLessonParse().parseListenLesson(lessonCategory)
        if (it != null) {
            mAdapter.listenLessonEntity = it
            mAdapter.notifyDataChanged()
            ListeningStudyActivity.start(requireContext(), lessonCategory, mTopic?.unlockStatusInfo?.point ?: 0)
        } else {
            // The study screen is not opened when parsing returns null.
            ToastUtil.toast(context, "加载课程失败")
        }
    }

    override fun onUnZipSuccess(file: File, lessonCategory: LessonCategory, mTopic: TopicList?) {
        JLog.e("UnZipListener", "onUnZipSuccess:" + file.absolutePath)
        // Continues the same path taken when the JSON file already existed.
        openStudyActivity(lessonCategory, mTopic)
    }

    override fun onUnZipError(e: Throwable, lessonCategory: LessonCategory) {
        // Only logged; the user sees no message and no screen opens.
        JLog.e("UnZipListener", "onUnZipError:$e")
    }

    override fun onResume() {
        super.onResume()
        mIsBackground = false
    }

    override fun onStop() {
        super.onStop()
        mIsBackground = true
    }

    override fun onDestroyView() {
        // Unregisters before super, matching the registration in initLogic.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        /**
         * The argument keys must match those read in onCreate and initLogic.
         */
        fun newInstance(entity: UnitListEntity, lessonCategory: LessonCategory?, currentTopicId: Long): LessonListenGoingFragment {
            val fragment = LessonListenGoingFragment()
            val args = Bundle()
            args.putParcelable("data", entity)
            args.putParcelable("lesson_entity", lessonCategory)
            args.putLong("currentTopicId", currentTopicId)
            fragment.arguments = args
            return fragment
        }
    }
}
