/*
 * Renders a study summary card: a color scheme for the course type, plus daily study time, goal
 * progress, course completion, level, course name and the week's check-ins. initStyle should run
 * before setData because it stores the course type that setData uses to pick the daily goal, the
 * progress ratio and the time color; until then the morning-reading default applies. Both methods
 * read the daily goal limits from the common config and fall back to fixed second counts. They
 * pass the results to learnProgressView and list_week_check. The config is loaded at construction
 * and reloaded on every setData call.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.common.CommonConfigManager
import com.telrilio.english.module.common.bean.ResultCommonConfig
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.toBoolean

import kotlinx.android.synthetic.main.layout_study_situation.view.*

class StudySituationView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    // Inflates the card layout into this frame before any child view is touched, then caches the
    // common config so initStyle can read the goal limits before any data is set.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_study_situation, this)
        configs = CommonConfigManager.getCommonConfig(context)
    }

    private var mStudySituation: StudySituation? = null
    // Set by initStyle; until then MORNING_READING decides both the goal field and the colors used
    // in setData.
    private var courseType: CourseType = CourseType.MORNING_READING
    private var configs: ResultCommonConfig? = null
    // Applies the colors for one course type and writes the daily goal label. The goal is the
    // config limit in seconds, integer-divided by 60: the default 1200 gives 20 and 1800 gives 30,
    // while a limit of 1250 also gives 20. Every type other than MORNING_READING takes the second
    // branch, so it is styled like STANDARD.
    fun initStyle(courseType: CourseType) {
        this.courseType = courseType
        val c1 = ContextCompat.getColor(context, R.color.purple)
        val c2 = ContextCompat.getColor(context, R.color.purple_light)
        val c3 = ContextCompat.getColor(context, R.color.colorPrimary)
        val c4 = ContextCompat.getColor(context, R.color.yellow_light)
        // A new rounded rectangle is built on each call and set as the course name background; the
        // two branches differ only in its stroke color.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = context.resources.getDimension(R.dimen.study_card_course_name_corner)
        if (courseType == CourseType.MORNING_READING) {
            tv_everyday_learn_time.setText("每日" + (configs?.globalConfigInfo?.exclusive_limit_time
                    ?: 1200) / 60 + "分钟")
            tv_current_learn_progress.setTextColor(Color.parseColor("#FFA614"))
            learnProgressView.initStyle(c1, c4, R.drawable.ic_check_special)
            list_week_check.initStyle(c1)
            tv_course_name.setTextColor(Color.parseColor("#EC9300"))
            drawable.setStroke(context.resources
                    .getDimension(R.dimen.study_card_course_name_stroke_width).toInt(),
                    Color.parseColor("#FFE7C0"))
        } else {
            tv_everyday_learn_time.setText("每日" + (configs?.globalConfigInfo?.ishow_limit_time
                    ?: 1800) / 60 + "分钟")
            tv_current_learn_progress.setTextColor(c2)
            learnProgressView.initStyle(c3, Color.parseColor("#A098FF"), R.drawable.ic_check_standard)
            list_week_check.initStyle(c3)
            tv_course_name.setTextColor(c2)
            drawable.setStroke(context.resources
                    .getDimension(R.dimen.study_card_course_name_stroke_width).toInt(),
                    Color.parseColor("#D0CCFF"))
        }
        ViewCompat.setBackground(tv_course_name, drawable)
    }

    /**
     * 设置学习数据
     */
    fun setData(studySituation: StudySituation?) {
        mStudySituation = studySituation
        // Reloading here picks up config changes made after the view was built, so the goal label
        // can change between calls.
        configs = CommonConfigManager.getCommonConfig(context)
        // A missing or null studied_time counts as 0 before getStudyTime converts it.
        val currentLearnTime: Long = getStudyTime((studySituation?.studiedInfo?.studied_time ?: 0).toLong())
        //每日目标分钟数
        val currentLearnMinute: Int
        //学习时长进度
        val studyProgress: Float = when (courseType) {
            CourseType.MORNING_READING -> {
                currentLearnMinute = (configs?.globalConfigInfo?.exclusive_limit_time ?: 1200) / 60
                tv_everyday_learn_time.setText("每日" + currentLearnMinute + "分钟")
                currentLearnTime.toFloat() / currentLearnMinute
            }
            CourseType.STANDARD -> {
                currentLearnMinute = (configs?.globalConfigInfo?.ishow_limit_time ?: 1800) / 60
                tv_everyday_learn_time.setText("每日" + currentLearnMinute + "分钟")
                currentLearnTime.toFloat() / currentLearnMinute
            }
            else -> {
                0F
            }
        }
        learnProgressView.setLearnTimeProgress(studyProgress)
        // The day is unchecked when its clock status is absent; otherwise status goes through
        // toBoolean.
        learnProgressView.setTodayIsCheck(
                if (studySituation?.dayClockStatusInfo != null)
                    toBoolean(studySituation.dayClockStatusInfo?.status)
                else false)
        //课程完成百分比
        val coursePercent = studySituation?.learningCourseInfo?.course_percent ?: 0F
        learnProgressView.setStudyProgress(coursePercent)
        tv_current_learn_time.setText(currentLearnTime.toString())
        if (courseType == CourseType.MORNING_READING) {
            tv_current_learn_time.setTextColor(ContextCompat.getColor(context, R.color.purple))
        } else {
            tv_current_learn_time.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        // Null titles from missing level or course info are passed straight to the text views.
        tv_current_learn_level.setText(studySituation?.levelInfo?.title)
        tv_current_learn_progress.setText((coursePercent * 100).toInt().toString() + "%")
        tv_course_name.setText(studySituation?.courseInfo?.title)
        list_week_check.setData(studySituation?.weekClockSituationList)
    }

    fun onPause() {
    }

    fun onResume() {
    }

    fun onDestroy() {
    }
}
