/*
 * Maps an evaluation score to a text color in three bands. For example, 74.9 falls in the middle
 * band and 59.9 in the lowest.
 */
package com.telrilio.english.module.lesson.question.sound

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * 评测分数对应的颜色：75 分及以上为对，60 到 75 为一般，60 以下为错
 */
@ColorInt
fun parseScoreToColor(score: Double): Int = when {
    score >= 75 -> Color.parseColor("#22A35A")
    score >= 60 -> Color.parseColor("#E08A00")
    else -> Color.parseColor("#E0413A")
}
