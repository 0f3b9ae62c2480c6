/*
 * Shows two linked wheels for choosing a study plan: words per day, and the days needed to finish
 * a wordbook. setData builds both option lists from a configured list of daily counts (or a
 * default list) and the book's total word count. setCurrentStudyWordNum then picks the starting
 * items, and only then attaches the change listeners, so that setting positions in code does not
 * trigger cross-updates. Turning one wheel moves the other to the matching plan unless that other
 * wheel is itself being scrolled, which the two scrolling flags track.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.telrilio.english.R
import com.telrilio.english.module.word.bean.LearnWordPlan
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.utils.SystemProfileUtils
import com.melmemex.utils.switchVisible
import com.dorlaria.wheelview.OnWheelChangedListener
import com.dorlaria.wheelview.OnWheelScrollListener
import com.dorlaria.wheelview.WheelView

class ScheduleView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    var onChangedListener: OnChangedListener? = null
    /**
     * Words-per-day options, in the same order as the items on the word-number wheel, so a wheel
     * index maps straight into this list.
     */
    private var studyList: List<Long> = mutableListOf()
    /**
     * One plan per studyList entry, pairing a daily word count with the days it needs.
     */
    val learnWordPlanList = arrayListOf<LearnWordPlan>()
    /**
     * Distinct day counts in first-seen order, so several daily counts that need the same number
     * of days share one item on the days wheel.
     */
    val dayList = arrayListOf<Long>()

    init {
        View.inflate(context, R.layout.layout_schedule, this)
        findViewById<WheelView>(R.id.wheelView_word_num).apply {
            visibleItems = 10
        }
        findViewById<WheelView>(R.id.wheelView_days).apply {
            visibleItems = 10
        }
        // The scrolling flags are raised while a wheel is being dragged, so that the other wheel's
        // change handler does not push a position back into it mid-scroll.
        findViewById<WheelView>(R.id.wheelView_word_num)
                .addScrollingListener(object : OnWheelScrollListener {
                    override fun onScrollingStarted(wheel: WheelView?) {
                        isWordNumScrolling = true
                    }

                    override fun onScrollingFinished(wheel: WheelView?) {
                        isWordNumScrolling = false
                    }
                })
        findViewById<WheelView>(R.id.wheelView_days)
                .addScrollingListener(object : OnWheelScrollListener {
                    override fun onScrollingStarted(wheel: WheelView?) {
                        isDaysScrolling = true
                    }

                    override fun onScrollingFinished(wheel: WheelView?) {
                        isDaysScrolling = false
                    }

                })
    }

    fun setData(totalCount: Long) {
        // The listeners are detached before the adapters are replaced, so that rebuilding does not
        // fire cross-updates. setCurrentStudyWordNum attaches them again, which also keeps a
        // repeated setData from leaving duplicate listeners.
        findViewById<WheelView>(R.id.wheelView_word_num).removeChangingListener(wordNumOnWheelChangedListener)
        findViewById<WheelView>(R.id.wheelView_days).removeChangingListener(dayOnWheelChangedListener)
        learnWordPlanList.clear()
        dayList.clear()
        findViewById<ImageView>(R.id.iv_select_indicator).switchVisible(totalCount > 0)
        studyList = SystemProfileUtils.getStudyPlanConfig(context)
                ?.takeIf {
                    it.isNotEmpty()
                } ?: arrayListOf(10, 20, 30, 50, 80, 100, 120, 150, 180, 200)
        studyList.forEach {
            // Ceiling division. For example, 1000 words at 30 per day leaves a remainder of 10,
            // giving 34 days, while 1000 at 50 per day gives exactly 20. A total of 0 gives 0 days
            // for every option.
            val days =
                    if (totalCount % it == 0L) totalCount / it
                    else totalCount / it + 1
            learnWordPlanList.add(LearnWordPlan(it, days))

            // With a total of 100, the options 100 through 200 all need 1 day, so they collapse
            // into a single item on the days wheel.
            if (!dayList.contains(days))
                dayList.add(days)
            println("所需要的天数:$days")
        }
        val wordTextAdapter = WordTextAdapter(context).apply {
            setDataList(studyList)
        }
        findViewById<WheelView>(R.id.wheelView_word_num).apply {
            viewAdapter = wordTextAdapter
        }
        val wordDaysAdapter = WordDaysAdapter(context).apply {
            setDataList(dayList)
        }
        findViewById<WheelView>(R.id.wheelView_days).apply {
            viewAdapter = wordDaysAdapter
        }
    }

    fun setCurrentStudyWordNum(wordNum: Long) {
        // Selection falls back in order: the requested count if it is offered, then 50 if it is
        // offered, then the first option.
        when {
            studyList.contains(wordNum) ->
                findViewById<WheelView>(R.id.wheelView_word_num).currentItem =
                        studyList.indexOf(wordNum)
            studyList.contains(50) ->
                findViewById<WheelView>(R.id.wheelView_word_num).currentItem =
                        studyList.indexOf(50L)
            else -> findViewById<WheelView>(R.id.wheelView_word_num).currentItem = 0
        }
        // Once the word count is chosen, the days wheel is set to that plan's day count.
        learnWordPlanList.firstOrNull {
            it.word == getStudyWordNum()
        }.let { plan ->
            findViewById<WheelView>(R.id.wheelView_days).currentItem = dayList.indexOf(plan?.day ?: 0)
        }
        findViewById<WheelView>(R.id.wheelView_word_num).addChangingListener(wordNumOnWheelChangedListener)
        findViewById<WheelView>(R.id.wheelView_days).addChangingListener(dayOnWheelChangedListener)
    }

    fun updateScheduleView(wordbookEntity: WordbookEntity?) {
        wordbookEntity?.run {
            setData(wordBookInfo?.word_num ?: 0)
            // A missing plan count, or one of zero or less, starts the wheel at 50 words per day.
            setCurrentStudyWordNum(wordbookStatusInfo?.planWordNum?.takeIf {
                it > 0
            } ?: 50)
        }
    }

    fun getStudyWordNum() = studyList[findViewById<WheelView>(R.id.wheelView_word_num).currentItem]

    /**
     * When the word-number wheel changes, it looks up that daily count's plan and moves the days
     * wheel to the plan's day count. It notifies onChangedListener on every change, even while the
     * days wheel is scrolling.
     */
    private var wordNumOnWheelChangedListener = object : OnWheelChangedListener {
        override fun onChanged(view: WheelView, i: Int, selected: Int) {
            if (!isDaysScrolling) {
                val word = studyList[selected]
                val plan = learnWordPlanList.firstOrNull {
                    it.word == word
                }
                findViewById<WheelView>(R.id.wheelView_days).apply {
                    currentItem = dayList.indexOf(plan?.day ?: 0)
                }
            }
            onChangedListener?.onChanged()
        }

    }
    /**
     * Several daily counts can share one day count, so this picks the first matching plan in
     * studyList order and moves the word-number wheel to that plan's count.
     */
    private var dayOnWheelChangedListener = object : OnWheelChangedListener {
        override fun onChanged(view: WheelView, i: Int, selected: Int) {
            if (!isWordNumScrolling) {
                val days = dayList[selected]
                var plan = learnWordPlanList.firstOrNull {
                    it.day == days
                }
                findViewById<WheelView>(R.id.wheelView_word_num).apply {
                    currentItem = studyList.indexOf(plan?.word ?: 0)
                }
            }
        }

    }
    /**
     * These flags are only written by the scroll listeners registered in init.
     */
    private var isWordNumScrolling: Boolean = false
    private var isDaysScrolling: Boolean = false


    /**
     * Called after each change of the word-number wheel.
     */
    interface OnChangedListener {
        fun onChanged()

    }
}
