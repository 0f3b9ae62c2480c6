/*
 * Shows listening study figures in an inflated layout. setData writes the vocabulary count,
 * question count, accuracy and course progress into their views and sets the progress circle. Any
 * null link in the data shows 0 or 0%.
 */
package com.telrilio.english.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.StudySituation
import com.liulishuo.magicprogresswidget.MagicProgressCircle
import com.melmemex.widget.SpecialTextView

class StudySituationListenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var mStudySituation: StudySituation? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_situation_listen, this)

    }

    fun setData(studySituation: StudySituation?) {
        this.mStudySituation = studySituation

        findViewById<SpecialTextView>(R.id.tv_vocabulary).text = (studySituation?.studiedInfo?.vocabulary_number
                ?: 0).toString()
        findViewById<SpecialTextView>(R.id.tv_question).text = (studySituation?.studiedInfo?.question_number
                ?: 0).toString()
        val correctRate = studySituation?.studiedInfo?.correct_rate ?: 0f
        // correct_rate is a fraction that is scaled and truncated, so 0.876 shows as 87%.
        findViewById<SpecialTextView>(R.id.tv_accuracy).text = "${(correctRate * 100).toInt()}%"
        val percent = studySituation?.learningCourseInfo?.course_percent ?: 0f
        findViewById<SpecialTextView>(R.id.tv_progress).text = "${(percent * 100).toInt()}%"
        // The circle receives the raw fraction, not the scaled percent shown in the text.
        findViewById<MagicProgressCircle>(R.id.progress_rate).setPercent(percent)
    }

}
