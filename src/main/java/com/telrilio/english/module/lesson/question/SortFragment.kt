/*
 * Shows a sort question and grades the learner's order on submit. onViewCreated loads the right
 * order from the page packet and gives SortQuestionAdapter a shuffled copy. It also attaches an
 * ItemTouchHelper, whose drags start from onItemDrag. submit compares the adapter's current order
 * with the right one by text and grades it through lessonEvaluat. It then loads the right order
 * and chains warning, coin and summary audio before exit. exit and onLessonSuspendEvent share
 * nextTaskStep, so an exit reached while the lesson is suspended runs only after it resumes.
 */
package com.telrilio.english.module.lesson.question

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.module.lesson.updateVisible

/**
 * 排序题：拖动选项排成正确的顺序（answerList 的给定顺序），提交后判分
 */
class SortFragment : BaseLessonFragment(), OnItemDragListener, OnStartDragListener {

    /**
     * 暂停时推迟的步骤。0 无，5 退出本页
     */
    private var nextTaskStep = 0
    /**
     * This is the right order, taken from the question's answerList, and it is empty when the
     * question or its list is null. Both shuffle and submit compare against it by text.
     */
    private var rightList = listOf<Answer>()
    private lateinit var mAdapter: SortQuestionAdapter
    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var btnSubmit: TextView

    companion object {
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): SortFragment {
            val fragment = SortFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.question_sort
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_question).text = mLessonPagePacket.question?.question
        rightList = mLessonPagePacket.question?.answerList ?: listOf()
        mAdapter = SortQuestionAdapter(this)
        mItemTouchHelper = ItemTouchHelper(ItemDragCallback(requireContext(), mAdapter, this))
        view.findViewById<RecyclerView>(R.id.list_sort).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mItemTouchHelper.attachToRecyclerView(this)
        }
        mAdapter.setData(shuffle())
        btnSubmit = view.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener { submit() }
        startCountDown()
    }

    /** 打乱顺序，两个以上的选项保证与正确顺序不同 */
    private fun shuffle(): MutableList<Answer> {
        val list = rightList.toMutableList()
        // With zero or one option no different order exists, so the list is returned as it is and
        // the loop is skipped.
        if (list.size < 2) return list
        // The loop compares texts, not Answer objects. For options A and B the only other order is
        // B, A, so each shuffle has an even chance of ending the loop.
        do {
            list.shuffle()
        } while (list.map { it.text } == rightList.map { it.text })
        return list
    }

    override fun onItemDrag(viewHolder: RecyclerView.ViewHolder): Boolean {
        // Hands the row's ViewHolder to mItemTouchHelper, which then moves the row with the
        // finger.
        mItemTouchHelper.startDrag(viewHolder)
        return true
    }

    override fun onStartDrag() {
    }

    override fun onEndDrag() {
    }

    private fun submit() {
        // The countdown is stopped before grading so it does not keep running during the feedback
        // audio.
        if (mStrategy.needCountDown) {
            CountDownHelper.get().stop()
        }
        // Grading is by the sequence of texts. For example, the adapter order B, A, C against the
        // right order A, B, C is wrong.
        val isRight = mAdapter.data.map { it.text } == rightList.map { it.text }
        if (isRight) {
            // Submit is disabled at once, so a second tap cannot grade the same question again
            // while audio plays.
            btnSubmit.isEnabled = false
            // Outside modes 2 and 3, a right order scores only on the first attempt.
            if (mLessonExtroBundle.lessonMode == 2 || mLessonExtroBundle.lessonMode == 3 || mStrategy.isFirstAnswer()) lessonEvaluat(100)
            showAnswer()
            // 考试静默计分
            if (mLessonExtroBundle.lessonMode == 3) {
                playSummary()
            } else {
                playWarningAudio(1) { playCoin { playSummary() } }
            }
            return
        }
        // A wrong order always uses one chance. Only in lessonMode 1 with a chance left does the
        // learner hear two warning clips and get to reorder and submit again. Every other mode
        // ends the question on the first wrong submit.
        mStrategy.decreaseChance()
        if (mLessonExtroBundle.lessonMode == 1 && mStrategy.checkAnyChance()) {
            playWarningAudio(2) { playWarningAudio(3) }
            return
        }
        // From here the question is failed: it is scored 0, and the page packet's
        // needShowInSummary flag is set.
        btnSubmit.isEnabled = false
        lessonEvaluat(0)
        mLessonPagePacket.needShowInSummary = true
        showAnswer()
        // lessonMode 3 skips the warning audio and calls playSummary, which exits at once in that
        // mode.
        if (mLessonExtroBundle.lessonMode == 3) {
            playSummary()
        } else {
            playWarningAudio(2) { playSummary() }
        }
    }

    private fun showAnswer() {
        // Replaces the learner's order with a fresh copy of the right order, flagged by
        // showAnswer, and hides submit.
        mAdapter.showAnswer = true
        mAdapter.setData(rightList.toMutableList())
        btnSubmit.updateVisible(false, false)
    }

    private fun playSummary() {
        val summary = mLessonPagePacket.question?.summary_path
        // With no summary audio, or in lessonMode 3, the page exits now. Otherwise the summary
        // paths become one play list, and exit runs when it completes.
        if (summary.isNullOrEmpty() || mLessonExtroBundle.lessonMode == 3) {
            exit()
            return
        }
        Player.getInstance().setPlayList(summary.map { Audio.fromFile(getFilePath(it)) })
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onComplete() {
                exit()
            }
        })
        Player.getInstance().play()
    }

    private fun exit() {
        // While suspended, the exit is only recorded as step 5, and onLessonSuspendEvent performs
        // it after the resume.
        if (mProcessSuspend) {
            nextTaskStep = 5
        } else {
            nextTaskStep = 0
            exitFragmentDelay()
        }
    }

    /**
     * Handles both states through mProcessSuspend. Suspending pauses the player. Resuming runs a
     * postponed exit if one is pending, and otherwise resumes the player.
     */
    override fun onLessonSuspendEvent() {
        if (mProcessSuspend) {
            Player.getInstance().pause()
        } else {
            when (nextTaskStep) {
                5 -> {
                    nextTaskStep = 0
                    exitFragmentDelay()
                }
                else -> Player.getInstance().resume()
            }
        }
    }

    override fun onTimeOver() {
        super.onTimeOver()
        // Once time runs out, submit is disabled so no late answer is graded.
        btnSubmit.isEnabled = false
    }
}
