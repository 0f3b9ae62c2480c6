/*
 * Shows the topics of a course in progress as RecyclerView rows. The adapter keeps three pieces of
 * course-level state (courseInfo, lastLessonEntity and showUpdateStart) and passes them to the
 * holder on every bind, so changes reach only rows that are bound again. Each holder finds its
 * child views and gives the left image a gray oval background once in init. On each bind it picks
 * the title layout from the theme type and sets the rating from the star count. It then chooses a
 * lock, resume, start or topic-type icon from the unlock mode and status.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.lesson.LessonEntity
import com.telrilio.english.module.lesson.ThemeType
import com.telrilio.english.module.lesson.TopicType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.getDrawableByTopicType
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.ViewUtils
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/** 课程进行中adapter */
class LessonGoingAdapter(
    var courseInfo: CourseInfo? = null,
    var lastLessonEntity: LessonEntity? = null,
    var showUpdateStart: Boolean = false
) : BaseRecyclerAdapter<TopicList, LessonGoingAdapter.LessonGoingHolder>() {
    /**
     * Every row inflates item_lesson_going, because viewType is ignored.
     */
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): LessonGoingHolder {
        return LessonGoingHolder(R.layout.item_lesson_going, parent)
    }

    override fun onViewHolderBind(holder: LessonGoingHolder?, position: Int) {
        // The holder parameter is nullable, so a null holder is skipped and nothing is bound.
        holder?.bind(getItem(position), position, lastLessonEntity, courseInfo, showUpdateStart)
    }


    class LessonGoingHolder(@LayoutRes resId: Int, parent: ViewGroup) :
        BaseViewHolder<TopicList>(resId, parent) {
        lateinit var iv_left_image: ImageView
        lateinit var ratingBar: RatingBar
        lateinit var tv_game_title: TextView
        lateinit var tv_title: TextView
        lateinit var tv_type: TextView
        lateinit var tv_update_star: View

        /**
         * bind reads these lateinit views, so it needs init to have run first, or Kotlin throws
         * UninitializedPropertyAccessException. The oval uses the same gray for its fill and its
         * 3dp stroke.
         */
        override fun init(context: Context) {
            super.init(context)
            iv_left_image = itemView.findViewById(R.id.iv_left_image)
            tv_type = itemView.findViewById(R.id.tv_type)
            tv_title = itemView.findViewById(R.id.tv_title)
            ratingBar = itemView.findViewById(R.id.ratingBar)
            tv_game_title = itemView.findViewById(R.id.tv_game_title)
            tv_update_star = itemView.findViewById(R.id.tv_update_star)
            val drawable = GradientDrawable()
            drawable.setColor(ContextCompat.getColor(context, R.color.course_gray))
            drawable.shape = GradientDrawable.OVAL
            drawable.setStroke(
                DisplayUtil.dip2px(context, 3f),
                ContextCompat.getColor(context, R.color.course_gray)
            )
            ViewCompat.setBackground(iv_left_image, drawable)
        }

        fun bind(
            item: TopicList,
            position: Int,
            lastLessonEntity: LessonEntity?,
            courseInfo: CourseInfo?,
            showUpdateStart: Boolean
        ) {
            super.bind(item, position)
            val topicType = TopicType.parse(item.topicInfo.topic_type)
            val typeName = topicType.title
            // GAME rows show only tv_game_title, filled with the topic type's title. LEARNING and
            // all other themes show the topic title and the type name instead. Text on the hidden
            // views is cleared so a recycled holder keeps nothing from its last row.
            when (ThemeType.parse(item.topicInfo.theme_type)) {
                ThemeType.GAME -> {
                    tv_game_title.text = typeName
                    tv_title.text = null
                    tv_type.text = null
                    tv_title.visibility = View.GONE
                    tv_type.visibility = View.GONE
                    tv_game_title.visibility = View.VISIBLE
                }
                ThemeType.LEARNING -> {
                    tv_title.text = item.topicInfo.title
                    tv_type.text = typeName
                    tv_game_title.text = null
                    tv_title.visibility = View.VISIBLE
                    tv_type.visibility = View.VISIBLE
                    tv_game_title.visibility = View.GONE
                }
                else -> {
                    tv_title.text = item.topicInfo.title
                    tv_type.text = typeName
                    tv_game_title.text = null
                    tv_title.visibility = View.VISIBLE
                    tv_type.visibility = View.VISIBLE
                    tv_game_title.visibility = View.GONE
                }
            }
            (item.starNumberInfo?.number?.toFloat() ?: 0f).also {
                ratingBar.rating = it
                // With unlocking_mode 4, every topic is bound as unlocked and unlockStatusInfo is
                // ignored. A null courseInfo falls through to the per-topic status check.
                if (courseInfo?.unlocking_mode == 4) {
                    bindWhenUnlock(item, lastLessonEntity, topicType)
                    tv_update_star.switchVisible(showUpdateStart && it < 2)
                } else {
                    (item.unlockStatusInfo?.status?.toBoolean() ?: false).let { unlock ->
                        if (unlock) {
                            bindWhenUnlock(item, lastLessonEntity, topicType)
                            tv_update_star.switchVisible(showUpdateStart && it < 2)
                        } else {
                            // A missing status counts as locked. Locked rows show the lock icon on
                            // gray and never show the update-star view.
                            tv_update_star.switchVisible(false)
                            iv_left_image.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_course_lock
                                )
                            )
                            ViewUtils.setBackgroundColor(iv_left_image, R.color.course_gray)
                        }
                    }
                }
            }
        }

        /**
         * The first match wins. The resume icon on yellow needs lastLessonEntity's topic id to
         * equal this item's id, with curIndex >= 0 and at least one page packet. Otherwise a true
         * isNotFinish gives the start icon on blue. Anything else gets the topic-type drawable on
         * white. For example, a matching id with empty lessonPagePackets skips resume and falls to
         * the isNotFinish check.
         */
        private fun bindWhenUnlock(
            item: TopicList,
            lastLessonEntity: LessonEntity?,
            topicType: TopicType
        ) {
            if (lastLessonEntity != null && lastLessonEntity.category.topicInfo?.id == item.topicInfo.id && lastLessonEntity.curIndex >= 0 && !lastLessonEntity.lessonPagePackets.isNullOrEmpty()) {
                // Logs at error level every time the resume icon is chosen.
                JLog.e("bindWhenUnlock", "topicId:${lastLessonEntity.category.topicInfo?.id}")
                iv_left_image.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_course_resume
                    )
                )
                ViewUtils.setBackgroundColor(iv_left_image, R.color.yellow)
            } else if (item.topicInfo.isNotFinish.toBoolean()) {
                iv_left_image.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_course_start
                    )
                )
                ViewUtils.setBackgroundColor(iv_left_image, R.color.blue)
            } else {
                iv_left_image.setImageDrawable(getDrawableByTopicType(context, topicType))
                ViewUtils.setBackgroundColor(iv_left_image, R.color.white)
            }
        }
    }
}
