/*
 * Fills one exam history row from a wrapped exam result: the date, the level number with its
 * Chinese level name, and pronunciation and fluency ratings. init looks up the four text views
 * once, and bind runs per item afterwards. bind formats the values through parseLevel and
 * getExpressByScore.
 */
package com.telrilio.english.module.lesson.exam

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.blankj.utilcode.util.TimeUtils
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.WrapExamResultInfo
import com.melmemex.widget.BaseViewHolder

import kotlin.ranges.IntRange

class ExamHistoryViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) :
    BaseViewHolder<WrapExamResultInfo>(resId, parent) {
    private lateinit var tv_name: TextView
    private lateinit var tv_pron: TextView
    private lateinit var tv_fluency: TextView
    private lateinit var tv_time: TextView

    override fun init(context: Context?) {
        super.init(context)
        tv_time = itemView.findViewById(R.id.tv_time)
        tv_name = itemView.findViewById(R.id.tv_name)
        tv_pron = itemView.findViewById(R.id.tv_pron)
        tv_fluency = itemView.findViewById(R.id.tv_fluency)
    }

    override fun bind(item: WrapExamResultInfo, position: Int) {
        super.bind(item, position)
        // create_time is treated as seconds and multiplied by 1000 into the milliseconds TimeUtils
        // expects; for example, 90 becomes 90000.
        tv_time.text = TimeUtils.millis2String(item.testResultInfo.create_time * 1000L)
        tv_name.text =
            "Lv.${item.testResultInfo.level} ${parseLevel(item.testResultInfo.level)}"
        tv_pron.text = "发音：${getExpressByScore(item.testResultInfo.pronunciation)}"
        tv_fluency.text = "流利度：${getExpressByScore(item.testResultInfo.fluency)}"
    }

    /**
     * Maps level ids 1 to 7 onto five Chinese bands; for example, 4 gives 中低级. Any other id, such
     * as 0 or 8, returns an empty string, so the row shows only "Lv.N ".
     */
    fun parseLevel(levelId: Int): String {
        var levelStr = ""
        when (levelId) {
            1, 2 -> {
                levelStr = "初级"
            }
            3, 4 -> {
                levelStr = "中低级"
            }
            5 -> {
                levelStr = "中级"
            }
            6 -> {
                levelStr = "中高级"
            }
            7 -> {
                levelStr = "高级"
            }
        }
        return levelStr
    }

    /**
     * Buckets a 0 to 100 score into an English rating; for example, 85 gives "pretty good" and 100
     * gives "wonderful". Scores below 60 or above 100, negatives included, fall to else, which
     * shows a Chinese note that the level is too low to assess.
     */
    fun getExpressByScore(score: Int): String {
        var expressStr = ""
        when {
            60 <= score && 70 >= score -> expressStr = "good"
            71 <= score && 80 >= score -> expressStr = "very good"
            IntRange(81, 90).contains(score) -> expressStr = "pretty good"
            91 <= score && 100 >= score -> expressStr = "wonderful"
            else -> expressStr = "级别较低不予评估"
        }
        return expressStr
    }
}
