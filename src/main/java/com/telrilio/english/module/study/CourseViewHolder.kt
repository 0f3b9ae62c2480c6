/*
 * Binds one CourseEntity into a recycled list row: init looks up the child views once, and bind
 * fills the title and type label, then picks a card style from the course's sales_mode. Only
 * sales_mode 1 with a nonzero end_time and an expired user course gets the expired style; every
 * other case goes through handleNotExpired, which restores the normal card and shows level and
 * progress. Because rows are reused, each bind path sets the background, visibility and the
 * label's enabled state again rather than relying on earlier values.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class CourseViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<CourseEntity>(resId, parent) {
    private lateinit var layout_container: View
    private lateinit var layout_current_learn_progress: View
    private lateinit var tv_course_title: TextView
    private lateinit var tv_learn_level: TextView
    private lateinit var tv_learn_progress: TextView
    private lateinit var tv_courseType_name: TextView
    private lateinit var tv_course_expired: TextView
    /**
     * Fills the lateinit fields; bind and handleNotExpired read them, so they throw if this lookup
     * has not run first.
     */
    override fun init(context: Context?) {
        super.init(context)
        layout_container = itemView.findViewById(R.id.layout_container)
        layout_current_learn_progress = itemView.findViewById(R.id.layout_current_learn_progress)
        tv_course_title = itemView.findViewById(R.id.tv_course_title)
        tv_learn_level = itemView.findViewById(R.id.tv_learn_level)
        tv_learn_progress = itemView.findViewById(R.id.tv_learn_progress)
        tv_courseType_name = itemView.findViewById(R.id.tv_courseType_name)
        tv_course_expired = itemView.findViewById(R.id.tv_course_expired)
    }

    override fun bind(item: CourseEntity?, position: Int) {
        super.bind(item, position)
        tv_course_title?.text = item?.courseInfo?.title
        tv_courseType_name?.text = item?.seriesInfo?.alias_name
        // A missing item, course info or sales_mode falls to 0 and so to the else branch.
        when (item?.courseInfo?.sales_mode ?: 0) {
            1 -> {
                // An end_time of 0 means no expiry. This path returns straight away, with the
                // type label enabled by handleNotExpired.
                val isTimeLimitedFreeExpired = if(item?.userCourseInfo?.end_time==0L){
                    handleNotExpired(item)
                    return
                }else{
                    // With no user course info the row counts as not expired.
                    item?.userCourseInfo?.isExpired() ?: false
                }

                tv_courseType_name?.isEnabled = !isTimeLimitedFreeExpired
                if (isTimeLimitedFreeExpired) {
                    // Expired style: the expired label is shown, progress is hidden, and the
                    // standard course background replaces the study card.
                    tv_course_expired.switchVisible(true)
                    layout_current_learn_progress.switchVisible(false)
                    ViewCompat.setBackground(
                        layout_container,
                        ContextCompat.getDrawable(context, R.drawable.bg_card_standard_course)
                    )
                } else {
                    handleNotExpired(item)
                }
            }
            2->{
                tv_courseType_name?.isEnabled = true
                handleNotExpired(item)
            }
            else -> {
                handleNotExpired(item)
            }
        }
    }

    private fun handleNotExpired(item: CourseEntity?) {
        ViewCompat.setBackground(layout_container, ContextCompat.getDrawable(context, R.drawable.bg_study_card))
        tv_courseType_name?.isEnabled = true
        tv_course_expired.switchVisible(false)
        layout_current_learn_progress.switchVisible(true)
        tv_learn_level.text = item?.levelInfo?.title
        // course_percent is a fraction: 0.456 times 100 is 45.6, truncated to 45 and shown as
        // "45%"; a null value shows "0%".
        val percent = ((item?.learningCourseInfo?.course_percent ?: 0f) * 100).toInt()
        tv_learn_progress.text = "$percent%"
    }
}
