/*
 * Compound view that inflates a layout with two progress circles, one for course progress and one
 * for learning time, plus a check image for today. Callers set its colors once through initStyle.
 * They then push percentages and the check state as the data changes.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.liulishuo.magicprogresswidget.MagicProgressCircle

class LearnProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var classProgress: MagicProgressCircle
    private lateinit var learnTimeProgress: MagicProgressCircle
    private lateinit var iv_check: ImageView

    init {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById lookups below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_learn_progress, this)
        classProgress = findViewById(R.id.progress_class)
        learnTimeProgress = findViewById(R.id.progress_learn_time)
        iv_check = findViewById(R.id.iv_check)
    }

    /**
     * 初始化颜色
     */
    fun initStyle(
        @ColorInt learnTimeProgressColor: Int,
        @ColorInt studyProgressColor: Int,
        @DrawableRes checkDrawableRes: Int
    ) {
        // Giving the start and end the same color draws a solid arc with no gradient.
        classProgress.run {
            setStartColor(studyProgressColor)
            setEndColor(studyProgressColor)
        }
        learnTimeProgress.run {
            setStartColor(learnTimeProgressColor)
            setEndColor(learnTimeProgressColor)
        }
        // setTodayIsCheck only toggles isSelected, so this drawable decides how the checked and
        // unchecked states look.
        iv_check.setImageDrawable(ContextCompat.getDrawable(context,checkDrawableRes))
    }

    fun setLearnTimeProgress(progress: Float) {
        // The value goes straight to the circle's percent with no clamping here.
        learnTimeProgress.percent = progress
    }

    fun setStudyProgress(progress: Float) {
        classProgress.percent = progress
    }

    fun setTodayIsCheck(check: Boolean) {
        iv_check.isSelected = check
    }

}
