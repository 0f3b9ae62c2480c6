/*
 * Runs one fill-in-the-blank lesson question. The question text becomes word tiles with blanks,
 * and the shuffled answer tiles below fill the first open blank when tapped; tapping a filled
 * blank clears it again, and submit grades the blanks. Words and answers share one state code: 1
 * is an open blank, 4 is filled or used, 5 is plain text or a free answer, 2 is correct and 3 is
 * wrong. After grading, a chain of audio callbacks (feedback, coin, summary or retry) leads off
 * the page. Before each link starts, the chain stores in nextTaskStep where to pick up if the
 * lesson is suspended, and onLessonSuspendEvent restarts from that step. originWordList and
 * originAnswerList stay untouched, and each attempt works on deep copies of them.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View

import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.Word
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.startZoominAnima
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.utils.DeepCopyUtils
import com.melmemex.utils.switchVisible
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.question_fill_blank.*

import java.util.ArrayList
import java.util.Collections

class FillBlankFragment : BaseLessonFragment() {
    //暂停恢复后要执行的步骤
    var nextTaskStep = 0

    var questionAdapter: TagAdapter<Word> = QuestionAdapter()
    private var answerAdapter: TagAdapter<Answer> = AnswerAdapter()

    //原始答案
    var originWordList: ArrayList<Word> = ArrayList()

    //现在题目
    var mWordList: ArrayList<Word> = ArrayList()

    //现在答案
    private var mAnswerList: ArrayList<Answer> = ArrayList()

    //原始答案
    private var originAnswerList: ArrayList<Answer> = ArrayList()

    //正确答案
    private var rightAnswerStringList: List<String> = ArrayList()

    override fun getLayoutId(): Int = R.layout.question_fill_blank

    companion object {
        fun newInstance(
            lessonPagePacket: LessonPagePacket,
            lessonExtroBundle: LessonExtroBundle
        ): FillBlankFragment {
            // The arguments travel in a Bundle, so Android can restore them when it re-creates the
            // fragment.
            val fragment = FillBlankFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the adapters get their data, because it replaces mWordList and
        // mAnswerList.
        initData()

        questionAdapter.setData(mWordList)
        val flowLayout = flowLayout_question
        flowLayout.adapter = questionAdapter
        flowLayout_question.setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                // A tap does nothing unless at least one blank is filled and the tapped tile
                // itself is in state 4.
                if (mWordList.filter { it.wordState == 4 }.isNotEmpty()) {
                    val word = mWordList[position]
                    if (word.wordState == 4) {
                        // Reopens the filled blank and frees the first used answer with the same text.
                        word.wordState = 1
                        mWordList[position] = word

                        questionAdapter.setData(mWordList)
                        questionAdapter.notifyDataChanged()

                        // Matches on text, so if two used answers read "is", the first one in
                        // shuffled order is freed, whichever one filled this blank.
                        val find = mAnswerList.find {
                            it.text == word.text && it.wordState == 4
                        }
                        if (find != null) {
                            val index = mAnswerList.indexOf(find)
                            find.wordState = 5
                            mAnswerList[index] = find

                            answerAdapter.setData(mAnswerList)
                            answerAdapter.notifyDataChanged()
                        }
                        // Recounts the filled blanks, so the submit bar slides away again once a
                        // blank reopens.
                        showSubmitButton()
                    }
                }
            }
        })

        // The answers are shuffled once here; resetQuestion reshuffles its own fresh copy.
        Collections.shuffle(mAnswerList)
        answerAdapter.setData(mAnswerList)
        val answerlayout = flowLayout_answer
        answerlayout.adapter = answerAdapter

        flowLayout_answer.setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                // Always fills the leftmost open blank; a tap while no blank is open is ignored.
                val find = mWordList.filter {
                    it.wordState == 1
                }
                if (find.isNotEmpty()) {
                    val word = find[0]

                    val answer = mAnswerList[position]

                    // The index > -1 guard skips the edit if the tile cannot be found in the list.
                    val index = mWordList.indexOf(word)
                    if (index > -1) {
                        val item = mWordList[index]
                        item.text = answer.text
                        item.wordState = 4
                        mWordList[index] = item

                        questionAdapter.setData(mWordList)
                        questionAdapter.notifyDataChanged()

                        answer.wordState = 4
                        mAnswerList[position] = answer

                        answerAdapter.notifyDataChanged()

                        showSubmitButton()
                    }
                }
            }
        })

        // With no blanks, no segment matched a right answer. Full marks are given at once, and the
        // bar shows a skip button whose only action is to leave.
        val find = originWordList.filter {
            it.wordState == 1
        }

        if (find.isEmpty()) {
            btn_submit.text = "题目有误,跳过该题"
            lessonEvaluat(100, find.size)
            layout_bottom.translationY = 0f
            btn_submit.visibility = View.VISIBLE
            btn_submit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    exitFragmentNow()
                }
            })
        } else {
            btn_submit.text = "submit"
            btn_submit.visibility = View.INVISIBLE
            btn_submit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    changeBottomSheetEnable(false)

                    // Grades each blank of originWordList against the tile at the same index in
                    // mWordList; filling only edits tiles in place, so the indexes stay aligned.
                    val findWaitAnswer = originWordList.filter {
                        it.wordState == 1
                    }
                    val answerList: ArrayList<FillBlankAnswer> = ArrayList()
                    for (item in findWaitAnswer) {
                        val index = originWordList.indexOf(item)

                        //现在答案
                        val word_mlist = mWordList[index]
                        val correct = word_mlist.text == item.text
                        // Mode 3 records the answers without colouring the tiles; other modes mark
                        // each blank 2 or 3.
                        if (mLessonExtroBundle.lessonMode != 3) {
                            //正式课直接修改
                            if (correct) {
                                word_mlist.wordState = 2
                                JLog.e("youAnswer", "youAnswer:" + word_mlist.text + "," + "correct")
                            } else {
                                word_mlist.wordState = 3
                                JLog.e("youAnswer", "youAnswer:" + word_mlist.text + "," + "error")
                            }
                            mWordList[index] = word_mlist
                        }

                        val fillBlankAnswer = FillBlankAnswer(word_mlist.text, correct)
                        answerList.add(fillBlankAnswer)
                    }


                    if (mLessonExtroBundle.lessonMode != 3) {
                        questionAdapter.setData(mWordList)
                        questionAdapter.notifyDataChanged()
                    }
                    layout_bottom.visibility = View.GONE


                    // countMiss is true only when no graded blank is wrong.
                    val countMiss = answerList.none { !it.isCorrect }

                    // Mode 3 gives full marks only when all blanks are right and plays no
                    // feedback. It always queues step 5 and leaves after a delay.
                    if (mLessonExtroBundle.lessonMode == 3) {
                        if (countMiss) {
                            lessonEvaluat(100)
                        }
                        CountDownHelper.get().stop()
                        nextTaskStep = 5
                        exitFragmentDelay()
                        return
                    }


                    // In countdown mode there is one submission and the timer stops. A right
                    // answer plays feedback and the coin before leaving; a wrong answer leaves
                    // after the optional warning without waiting for it.
                    if (mStrategy.needCountDown) {
                        CountDownHelper.get().stop()
                        if (countMiss) {
                            changeBottomSheetLayoutVisible(false)
                            lessonEvaluat(100, find.size)
                            playWarningAudio(1) {
                                playCoin {
                                    //暂停之类的操作,判断有点蛋疼
                                    if (mProcessSuspend) {
                                        nextTaskStep = 5
                                        return@playCoin
                                    } else {
                                        nextTaskStep = 0
                                    }
                                    exitFragmentDelay()
                                }
                            }
                        } else {
                            if (mStrategy.needNotifyResult) {
                                playWarningAudio(2)
                            }
                            if (mProcessSuspend) {
                                nextTaskStep = 5
                                return
                            }
                            nextTaskStep = 0
                            exitFragmentDelay()
                        }
                    } else {
                        // Without a countdown, chances allow retries. A right answer scores only
                        // on the first attempt and then starts the right-audio chain. A wrong
                        // answer uses up a chance and starts the wrong-audio chain, which resets
                        // the question or reveals the answer.
                        if (countMiss) {
                            changeBottomSheetLayoutVisible(false)
                            if (mStrategy.isFirstAnswer()) {
                                lessonEvaluat(100, find.size)
                            }
                            // Each branch checks suspension before any audio starts and stores a
                            // step, so resuming restarts the same branch.
                            if (mProcessSuspend) {
                                nextTaskStep = 1
                                return
                            }
                            nextTaskStep = 0
                            playRightAudio()
                        } else {
                            mStrategy.decreaseChance()
                            if (mProcessSuspend) {
                                nextTaskStep = 2
                                return
                            }
                            nextTaskStep = 0
                            playWrongAudio()
                        }
                    }
                }
            })
        }
        // The timer starts only after both tile listeners and the submit button are set up.
        if (mStrategy.needCountDown) {
            startCountDown()
        }
    }

    override fun onTimeOver() {
        super.onTimeOver()
        // When time runs out in modes 2 and 3, submitting is blocked; other modes keep the button
        // enabled.
        if (mLessonExtroBundle.lessonMode == 2
            || mLessonExtroBundle.lessonMode == 3
        ) {
            btn_submit.setEnabled(false)
        }
    }

    /**
     * Chain: warning 1, then the coin, then the summary. If the lesson is suspended after the
     * warning, step 4 resumes straight at playSummary, so the coin is skipped.
     */
    fun playRightAudio() {
        nextTaskStep = 0
        playWarningAudio(1) {
            JLog.e("MediaPlayer", "播放总结")
            if (mProcessSuspend) {
                nextTaskStep = 4
                return@playWarningAudio
            }
            nextTaskStep = 0
            playCoin {
                playSummary()
            }
        }
    }

    private fun playTryAgain() {
        nextTaskStep = 0
        playWarningAudio(3)
    }

    fun playWrongAudio() {
        nextTaskStep = 0
        // After warning 2, remaining chances lead to a reset (step 6 if suspended). Otherwise the
        // right answer is shown and the summary follows (step 4 if suspended).
        playWarningAudio(2) {
            //上一题未通过
            if (mStrategy.checkAnyChance()) {
                if (mProcessSuspend) {
                    nextTaskStep = 6
                    return@playWarningAudio
                }
                nextTaskStep = 0
                resetQuestion()
            } else {
                // Runs before the suspension check, so the right answer is shown even while
                // paused.
                showRightAnswer()
                if (mProcessSuspend) {
                    nextTaskStep = 4
                    return@playWarningAudio
                }
                nextTaskStep = 0
                playSummary()
            }
        }
    }

    fun playSummary() {
        nextTaskStep = 0
        // Cancels any current playback, queues the summary files in order and leaves the page when
        // they complete. With no summary it leaves at once; a suspension at either point stores
        // step 5.
        val summary_path = mLessonPagePacket.question?.summary_path
        Player.getInstance().cancel()
        if (!summary_path.isNullOrEmpty()) {
            Player.getInstance().setPlayList(summary_path.map {
                Audio.fromFile(getFilePath(it))
            })
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onComplete() {
                    JLog.e("MediaPlayer", "播放总结完成")
                    if (mProcessSuspend) {
                        nextTaskStep = 5
                        return
                    }
                    nextTaskStep = 0
                    nextPage()
                }
            })
            Player.getInstance().play()
        } else {
            if (mProcessSuspend) {
                nextTaskStep = 5
                return
            }
            nextTaskStep = 0
            nextPage()
        }
    }

    fun nextPage() {
        exitFragmentDelay()
    }

    /**
     * Called on both suspend and resume; mProcessSuspend tells which. Suspending pauses the
     * player, and resuming runs the stored step or, at 0, resumes the player.
     */
    override fun onLessonSuspendEvent() {
        JLog.e("FillBlankFragment", "onLessonSuspendEvent suspend:" + mProcessSuspend + ",nextTaskStep:" + nextTaskStep)
        if (mProcessSuspend) {
            Player.getInstance().pause()
        } else {
            when (nextTaskStep) {
                1 -> {
                    playRightAudio()
                }
                2 -> {
                    playWrongAudio()
                }
                3 -> {
                    playTryAgain()
                }
                4 -> {
                    playSummary()
                }
                5 -> {
                    // Cleared here because nextPage does not reset it, unlike the other handlers.
                    nextTaskStep = 0
                    nextPage()
                }
                6 -> {
                    resetQuestion()
                }
                else -> {
                    Player.getInstance().resume()
                }
            }
        }
    }

    fun resetQuestion() {
        changeBottomSheetEnable(true)
        nextTaskStep = 0
        // Fresh deep copies, so nothing from the failed attempt carries over and the answers come
        // back reshuffled.
        mWordList = DeepCopyUtils.deepCopy(originWordList)
        questionAdapter.setData(mWordList)
        questionAdapter.notifyDataChanged()

        mAnswerList = DeepCopyUtils.deepCopy(originAnswerList)
        Collections.shuffle(mAnswerList)
        answerAdapter.setData(mAnswerList)
        answerAdapter.notifyDataChanged()

        // Pushes the bar down by the button height and hides submit, the starting point that
        // showSubmitButton animates up from.
        layout_bottom.translationY = resources.getDimension(R.dimen.height_submit_button)
        layout_bottom.visibility = View.VISIBLE
        btn_submit.visibility = View.INVISIBLE

        // Detaches the callback of earlier playback before the try-again prompt is played.
        Player.getInstance().setPlayCallBack(null)

        if (mProcessSuspend) {
            nextTaskStep = 3
            return
        }
        nextTaskStep = 0
        playTryAgain()
    }

    fun showSubmitButton() {
        val findWaitAnswer = originWordList.filter {
            it.wordState == 1
        }
        val findAnswer = mWordList.filter {
            it.wordState == 4
        }
        // The bar shows once every blank is filled: with 3 blanks and 3 filled tiles it slides up
        // from the button height to 0 in 300 ms; with 2 of 3 it slides back down.
        if (findWaitAnswer.size == findAnswer.size) {
            // The visibility checks keep the animation from restarting when the bar is already in
            // the wanted state.
            if (btn_submit.visibility != View.VISIBLE) {
                val bottomAnim = ObjectAnimator.ofFloat(layout_bottom, "translationY", resources.getDimension(R.dimen.height_submit_button), 0f)
                bottomAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                        // The safe call guards against the listener firing after the view is gone.
                        btn_submit?.visibility = View.VISIBLE
                    }
                })
                bottomAnim.duration = 300
                bottomAnim.start()
            }
        } else {
            if (btn_submit.visibility != View.INVISIBLE) {
                val bottomAnim = ObjectAnimator.ofFloat(layout_bottom, "translationY", 0f, resources.getDimension(R.dimen.height_submit_button))
                bottomAnim.duration = 300
                bottomAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Hidden only when the slide ends, so the button stays visible while
                        // moving out.
                        btn_submit?.visibility = View.INVISIBLE
                    }
                })
                bottomAnim.start()
            }
        }
    }

    //题目 图片 文本 答案
    private fun initData() {

        // Shows the image only when the first image path is non-empty. The answers are
        // deep-copied, and the question is split on "/" into segments.
        val question = mLessonPagePacket.question?.question
        val image = mLessonPagePacket.question?.image_path?.getOrNull(0)

        iv_image.switchVisible(!image.isNullOrEmpty())
        if (!image.isNullOrEmpty()) {
            iv_image.loadRoundImg(getFilePath(image))
        }
        iv_image.startZoominAnima()

        originAnswerList = mLessonPagePacket.question?.answerList ?: ArrayList()

        mAnswerList = DeepCopyUtils.deepCopy(originAnswerList)

        rightAnswerStringList = originAnswerList.filter {
            it.is_right.toBoolean()
        }.map {
            it.text
        }

        // A blank question leaves both word lists empty, so onViewCreated finds no blanks and
        // offers the skip button.
        if (question.isNullOrBlank()) return

        // Example: "I/am/very happy" with right answer "am" gives the segments "I", "am" and "very
        // happy".
        val splitStringList = question?.split("/")

        val qustionList = ArrayList<Word>()
        splitStringList?.forEach {
            // A segment exactly equal to a right answer becomes one blank tile (1); every other
            // segment is plain text (5).
            qustionList.add(Word(it, if (rightAnswerStringList.contains(it)) 1 else 5))
        }

        originWordList = ArrayList()

        for (word in qustionList) {
            when (word.wordState) {
                1 -> {
                    originWordList.add(Word(word.text, 1))
                }
                5 -> {
                    // Plain segments are split on spaces into one tile per word, so "very happy"
                    // becomes "very" and "happy".
                    val strings = word.text.split(" ")
                    if (strings.isNotEmpty()) {
                        originWordList.addAll(strings.map {
                            Word(it, 5)
                        })
                    } else {
                        originWordList.add(Word(word.text, 5))
                    }
                }
            }

        }


        // The working copy that taps and grading change.
        mWordList = DeepCopyUtils.deepCopy(originWordList)

    }

    fun showRightAnswer() {
        // Hides the bottom sheet, then writes each blank's correct text into its working tile and
        // marks it 2 (correct), refreshing the adapter after every blank.
        changeBottomSheetLayoutVisible(false)
        val findWaitAnswer = originWordList.filter {
            it.wordState == 1
        }
        for (word in findWaitAnswer) {
            val index = originWordList.indexOf(word)
            val mword = mWordList[index]
            mword.wordState = 2
            mword.text = originWordList[index].text
            mWordList[index] = mword
            questionAdapter.setData(mWordList)
            questionAdapter.notifyDataChanged()
        }
    }

}
