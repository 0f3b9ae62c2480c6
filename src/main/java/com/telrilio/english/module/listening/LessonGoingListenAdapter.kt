/*
 * Fills each row of a topic list with the topic's name, type, numbered title, difficulty rating
 * and a study-state area. The adapter holds courseInfo and listenLessonEntity and hands both to
 * every holder when it binds, so both should be set before the list is drawn or refreshed. Each
 * holder finds its views once in init. bind then fills the text fields and chooses a locked or
 * unlocked display. bindWhenUnlock then picks one of three states: in progress with a progress
 * bar, waiting to be studied, or a score colored by a 60-point threshold.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.module.lesson.TopicType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.listening.bean.ListenLearnEntity
import com.telrilio.english.utils.setClipViewCornerRadius
import com.telrilio.english.utils.toBoolean
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class LessonGoingListenAdapter(
        var courseInfo: CourseInfo? = null
) : BaseRecyclerAdapter<TopicList, LessonGoingListenAdapter.LessonGoingHolder>() {


    /**
     * The current learning session; a row whose topic id matches it is shown as in progress.
     */
    var listenLessonEntity: ListenLearnEntity? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): LessonGoingHolder {
        return LessonGoingHolder(R.layout.item_lesson_going_listen, parent)
    }

    override fun onViewHolderBind(holder: LessonGoingHolder?, position: Int) {
        // Passes the adapter's values at bind time, so a change to either field appears only after
        // rows are rebound.
        holder?.bind(getItem(position), position, listenLessonEntity, courseInfo)
    }

    class LessonGoingHolder(
            @LayoutRes resId: Int,
            parent: ViewGroup
    ) : BaseViewHolder<TopicList>(resId, parent) {

        lateinit var tv_name: TextView
        lateinit var tv_type: TextView
        lateinit var tv_description: TextView
        lateinit var rb_difficulty: RatingBar
        lateinit var tv_state: TextView
        lateinit var iv_state: ImageView
        lateinit var progressBar: MaterialProgressBar

        override fun init(context: Context) {
            super.init(context)

            tv_name = itemView.findViewById(R.id.tv_name)
            tv_type = itemView.findViewById(R.id.tv_type)
            tv_description = itemView.findViewById(R.id.tv_description)
            rb_difficulty = itemView.findViewById(R.id.rb_difficulty)
            tv_state = itemView.findViewById(R.id.tv_state)
            iv_state = itemView.findViewById(R.id.iv_state)
            progressBar = itemView.findViewById(R.id.progressBar)

            // Rounds each row's corners by 8dp, converted to pixels for the current screen.
            itemView.setClipViewCornerRadius(ConvertUtils.dp2px(8f))

        }

        fun bind(item: TopicList, position: Int, listenLearnEntity: ListenLearnEntity?, courseInfo: CourseInfo?) {
            super.bind(item, position)

            val topicType = TopicType.parse(item.topicInfo.topic_type)
            val specialName = item.topicInfo.remarks

            // Falls back to a fixed placeholder text when remarks is null or empty.
            tv_name.text = if (specialName.isNullOrEmpty()) "空" else specialName
            tv_type.text = topicType.title
            // Position is zero-based, so position 0 with title "A" shows as "1.A".
            tv_description.text = "${position + 1}.${item.topicInfo.title}"
            rb_difficulty.rating = (item.topicInfo.grade).toFloat()

            // Unlocking mode 4 shows every topic as unlocked without checking unlockStatusInfo;
            // any other mode, including a null courseInfo, goes by the topic's own unlock status.
            when (courseInfo?.unlocking_mode) {
                4 -> {
                    bindWhenUnlock(item, listenLearnEntity)
                }
                else -> {
                    if (item.unlockStatusInfo?.status.toBoolean()) {//已解锁
                        bindWhenUnlock(item, listenLearnEntity)
                    } else {
                        // INVISIBLE rather than GONE keeps the bar's space, so locked and unlocked
                        // rows keep the same layout.
                        progressBar.visibility = View.INVISIBLE
                        tv_state.switchVisible(false)
                        iv_state.switchVisible(true)
                    }
                }
            }
        }


        private fun bindWhenUnlock(item: TopicList, listenLearnEntity: ListenLearnEntity?) {
            tv_state.changeVisible(true)
            iv_state.changeVisible(false)

            //正在学习
            if (listenLearnEntity?.lessonEntity?.topicInfo?.id == item.topicInfo.id
                    && !(listenLearnEntity.lessonPageList.isNullOrEmpty())) {
                // Reached only when the session's topic id equals this row's and the session has
                // at least one page.
                tv_state.text = "学习中"
                progressBar.visibility = View.VISIBLE

                val currentProgress: Float = listenLearnEntity?.getStudyProgressInfo()?.currentProgress?.toFloat() ?: 0f
                val total: Float = listenLearnEntity?.getStudyProgressInfo()?.total?.toFloat() ?: 0f
                // Guards against dividing by zero; for example, progress 3 of total 12 gives 3 /
                // 12 * 100 = 25.
                if (total > 0) {
                    progressBar.progress = (currentProgress / total * 100).toInt()
                } else {
                    progressBar.progress = 0
                }


                tv_state.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
            } else {
                progressBar.visibility = View.INVISIBLE
                // An unfinished topic shows the waiting label with no score.
                if (item.topicInfo.isNotFinish.toBoolean()) {
                    tv_state.text = "待学习"
                    tv_state.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))

                } else {
                    // A missing unlock status or point counts as 0, which falls below the
                    // threshold and is shown in red.
                    val point = item.unlockStatusInfo?.point ?: 0
                    // Elvis binds tighter than >=, so this compares (point ?: 0) with 60: a score
                    // of 60 is blue and 59 is red.
                    if (point ?: 0 >= 60) {
                        tv_state.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
                    } else {
                        tv_state.setTextColor(ContextCompat.getColor(context, R.color.red_light))
                    }
                    tv_state.text = "${point}分"
                }
            }
        }

    }

}
