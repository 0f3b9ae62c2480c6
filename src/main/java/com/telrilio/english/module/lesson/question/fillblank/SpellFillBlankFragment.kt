/*
 * Runs one spelling fill-in-the-blank lesson page, where each sub-question is a sentence with some
 * words left blank for the learner to type. onViewCreated builds dataList from the packet's
 * question strings and audio paths, then plays every audio file before showing the exercise.
 * handleChildQuestionChange moves the shared iterator forward, and initChildQuestion binds the
 * next sub-question to the adapter. After a loading animation, NextQuestionRunnable plays that
 * sub-question's audio. When the iterator runs out, handleWhenFinish grades every blank, plays the
 * summary and lists the results. The handler, nextQuestionRunnable and nextTaskStep hold the
 * pending delayed step so that suspend, resume and view destruction can cancel or repost it.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.BaseLessonStrategy
import com.telrilio.english.module.lesson.getRightList
import com.telrilio.english.module.lesson.updateVisible
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.SpellFillBlankQuestion
import com.telrilio.english.module.lesson.bean.Word
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ViewUtils
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import kotlinx.android.synthetic.main.fragment_spell_fillblank.*

class SpellFillBlankFragment : BaseLessonFragment() {

    // Assigned only in onViewCreated when the page has audio paths; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var iterator: ListIterator<SpellFillBlankQuestion>

    // Kept so the delayed loading-to-audio step can be replaced, cancelled on suspend, or removed
    // in onDestroyView.
    private var nextQuestionRunnable: Runnable? = null

    //5 表示正在等待切换到下一题
    private var nextTaskStep: Int = 0

    private var spellFillBlankQuestion: SpellFillBlankQuestion? = null

    private lateinit var spellQuestionAdapter: SpellQuestionAdapter

    // Built once by initData; handleWhenFinish grades the yourText values on the Words held by
    // these entries.
    val dataList = ArrayList<SpellFillBlankQuestion>()

    // A Handler built with no arguments posts to the looper of the thread that created the
    // fragment.
    private val handle = Handler()

    companion object {
        // Stores both objects in the arguments bundle, so they are restored if the system
        // recreates the fragment.
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): SpellFillBlankFragment {
            val fragment = SpellFillBlankFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun initConfig(): BaseLessonStrategy {
        // lessonMode 2 selects the game strategy; any other value selects the normal spelling
        // strategy.
        return if (mLessonExtroBundle.lessonMode == 2)
            BaseLessonStrategy.SpellFillBlankGameStrategy(mLessonPagePacket)
        else
            BaseLessonStrategy.SpellFillBlankStrategy(mLessonPagePacket)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Despite its name, this holds the page's audio paths, and only their presence decides
        // whether sub-questions are set up.
        val questionList = mLessonPagePacket.question?.audio_path
        spellQuestionAdapter = SpellQuestionAdapter(requireContext())
        flowLayout_question.setAdapter(spellQuestionAdapter)
        if (questionList != null && questionList.isNotEmpty()) {
            //初始化题目数据
            initData(questionList)
            //获取可变列表迭代器,赋值给iterator
            iterator = dataList.listIterator()
            //默认隐藏列表题目
            layout_do_exercise.switchVisible(false)
            //重置答题区
            layout_answer.switchVisible(false)
            //各个套题开始时显示语音播放
            iv_speaker_all.switchVisible(true)
            //播放每套题的所有音频
            iv_speaker_all.play(questionList.map { Audio.fromFile(getFilePath(it)) }, object : PlayCallBackAdapter() {
                // Runs only after all page audio has played; the first sub-question loads here,
                // and the submit listener is attached only now, so submit cannot advance the
                // questions during playback.
                override fun onComplete() {
                    super.onComplete()
                    //显示列表题目
                    layout_do_exercise.switchVisible(true)
                    //重置答题区
                    layout_answer.switchVisible(true)
                    //隐藏语音播放
                    iv_speaker_all.switchVisible(false)
                    flowLayout_question.switchVisible(true)
                    iv_loading.changeVisible(true)
                    iv_speaker.changeVisible(false)
                    handleChildQuestionChange()
                    btn_submit_question.setOnClickListener {
                        handleChildQuestionChange()
                    }
                }
            })
        } else {
            // With no audio, no sub-questions are built and iterator stays unassigned.
            layout_answer.switchVisible(true)
            iv_speaker_all.switchVisible(false)
        }
    }

    /**
     * 提供对子题切换功能
     */
    fun handleChildQuestionChange() {
        //先将提交按钮设置不可点击
        btn_submit_question.isEnabled = false
        // An exhausted iterator yields null, which makes initChildQuestion run handleWhenFinish
        // instead of loading a question. The submit button disabled above is enabled again by the
        // first text change.
        if (iterator.hasNext()) spellFillBlankQuestion = iterator.next() else spellFillBlankQuestion = null
        initChildQuestion(spellFillBlankQuestion)
    }

    /**
     * 全部做完后调用
     */
    private fun handleWhenFinish() {
        // Stops the countdown when the strategy uses one, so no further time-over event follows
        // the last question.
        if (mStrategy.needCountDown) CountDownHelper.get().stop()
        normalLessonActivity?.resetCountDownProgress()
        //根据用户的课堂作答和原来的题目正确答案作比较,检测是否全部正确
        val isAllRight = dataList.map {
            // A question counts as right when every blank (state 1) matches yourText ignoring
            // case; for example "is" against "IS" passes. An unanswered blank has a null yourText
            // and fails. A null wordList gives null, which isNullOrEmpty treats as right, and an
            // empty dataList makes all() true.
            val isRight = it.wordList?.filter { it.wordState == 1 }
                    ?.filterNot { it.text.equals(it.yourText, true) }.isNullOrEmpty()
            JLog.e("isAllRight", "isRight:$isRight")
            isRight
        }.all { it }
        // Only an all-correct result calls lessonEvaluat(100), then plays the coin sound before
        // the summary; otherwise only the summary plays.
        if (isAllRight) {
            lessonEvaluat(100)
            playCoin {
                playSummary(object : PlayCallBackAdapter() {
                    override fun onComplete() {}
                })
            }
        } else {
            playSummary(object : PlayCallBackAdapter() {
                override fun onComplete() {}
            })
        }
        JLog.e("isAllRight", "isAllRight:$isAllRight")

        //所有的题目都做完后,要隐藏答题区
        layout_do_exercise.switchVisible(false)
        layout_result.switchVisible(true)
        //隐藏语音播放
        iv_speaker_all.switchVisible(false)
        JLog.e("spellFillBlankQuestionList", dataList.toString())
        list_result.layoutManager = LinearLayoutManager(requireContext())
        val adapter = FillBlankResultAdapter()
        adapter.setData(dataList)
        list_result.adapter = adapter

        //点击下一步退出当前练习
        btn_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabled at once so repeated taps cannot start more than one delayed exit.
                btn_next.isEnabled = false
                exitFragmentDelay()
            }
        })
    }

    /**
     * 初始化所有的数据到dataList中
     */
    private fun initData(audioList: ArrayList<String>) {
        // Question strings are paired with audio paths by index, so question 2 uses audioList[2].
        val question_title = mLessonPagePacket.question?.questions
        val spellFillBlankQuestionList = ArrayList<SpellFillBlankQuestion>()
        //是否设置题目
        if (question_title != null && question_title.isNotEmpty()) {
            question_title.forEachIndexed { index, s ->
                //获取对应的语音播放
                val lastAudioPath = audioList.getOrNull(index)
                // An empty question or missing audio drops that entry, but the index pairing for
                // later entries is unchanged.
                val spellFillBlankQuestion = if (!s.isNullOrEmpty() && !lastAudioPath.isNullOrEmpty()) {
                    SpellFillBlankQuestion(s, lastAudioPath)
                } else {
                    null
                }
                if (spellFillBlankQuestion != null) {
                    spellFillBlankQuestionList.add(spellFillBlankQuestion)
                }
            }
        }

        spellFillBlankQuestionList.forEach {
            val question = it.question
            // Blank questions are skipped, so dataList can be shorter than the number of question
            // strings.
            if (!question.isNullOrBlank()) {
                //转化成wordList
                val rightList = getRightList(question!!)
                // Example: "He/is/a good boy" where getRightList returns ["is"] gives He(5),
                // is(1), "a good boy"(5). The flatten below then yields He, is, a, good, boy: one
                // blank among five entries.
                val wordList = question
                        .split("/")
                        .map {
                            val word = if (rightList.contains(it)) {
                                Word(it, 1)
                            } else {
                                Word(it, 5)
                            }
                            word
                        }

                //形成子题目
                val fillBlankQuestion = SpellFillBlankQuestion()
                fillBlankQuestion.wordList = wordList
                        .flatMapTo(ArrayList()) {
                            val wordState = it.wordState
                            val word: List<Word>
                            when (wordState) {
                                1 -> {
                                    word = arrayListOf(Word(it.text, 1))
                                }
                                5 -> {
                                    val split = it.text.split(" ")
                                    word = if (split.isNotEmpty()) {
                                        split.map { Word(it, 5) }
                                    } else {
                                        arrayListOf(Word(it.text, 5))
                                    }
                                }
                                else -> word = arrayListOf()
                            }
                            word
                        }
                fillBlankQuestion.audioPath = it.audioPath
                dataList.add(fillBlankQuestion)
            }
        }
    }

    /**
     * 给具体的每一道题服务
     */
    private fun initChildQuestion(spellFillBlankQuestion: SpellFillBlankQuestion?) {
        // Restarts the countdown for each sub-question. When called with null, the countdown
        // started here is stopped again straight away in handleWhenFinish.
        if (mStrategy.needCountDown) {
            CountDownHelper.get().stop()
            startCountDown()
        }
        if (spellFillBlankQuestion != null) {
            btn_submit_question.updateVisible(false, false)  //重置提交按钮
            iv_loading.changeVisible(true)
            iv_speaker.changeVisible(false)
            spellQuestionAdapter.setData(spellFillBlankQuestion.wordList)
            // Replaced for each sub-question. Every edit stores the text on its Word and checks
            // whether all blanks have text. It enables submit whatever that check gives, and
            // passes the result to updateVisible.
            spellQuestionAdapter.textChangedListener = (object : SpellQuestionAdapter.TextChangedListener {
                override fun onTextChange(text: String?, position: Int) {
                    val item = spellQuestionAdapter.getItem(position) as Word
                    item.yourText = text
                    spellQuestionAdapter.updateItem(item, position)
                    val data = spellQuestionAdapter.data as List<Word>
                    val answeAll = data.filter { it.wordState == 1 }.filter { it.yourText.isNullOrEmpty() }.isEmpty()
                    JLog.e("spellQuestionAdapter", "answeAll:$answeAll")
                    btn_submit_question.isEnabled = true
                    btn_submit_question.updateVisible(answeAll, true)
                }
            })
            spellQuestionAdapter.notifyDataChanged()

            val animationDrawable = ViewUtils.getAnimationDrawable(iv_loading)
            animationDrawable?.start()
            // Removing the old task first keeps at most one delayed step queued, so a fast submit
            // cannot leave a stale question's audio pending.
            nextQuestionRunnable?.let { handle.removeCallbacks(it) }
            nextQuestionRunnable = NextQuestionRunnable(spellFillBlankQuestion)
            // Marks a step as pending, so onLessonSuspendEvent knows to repost it on resume;
            // NextQuestionRunnable resets it to 0 when it runs.
            nextTaskStep = 5
            handle.postDelayed(nextQuestionRunnable, getLoadingTime().toLong())
        } else {
            //全部做完后要进入下一阶段
            handleWhenFinish()
        }
    }

    /**
     * 获取loading 图片可以花费的时间
     */
    private fun getLoadingTime(): Int {
        // The delay is the summed duration of all animation frames; 10 frames of 100 ms give 1000
        // ms. With no AnimationDrawable it returns 0, and the step posts immediately.
        val animationDrawable = ViewUtils.getAnimationDrawable(iv_loading)
        var slpashTime = 0
        if (animationDrawable != null) {
            val count = animationDrawable.numberOfFrames
            var daution = 0
            for (i in 0 until count) {
                daution += animationDrawable.getDuration(i)
            }
            slpashTime = daution
        }
        return slpashTime
    }

    // Time running out advances exactly as submit does; whatever text was typed stays on the Words
    // and is graded at the end.
    override fun onSpellFillBlankTimeOver() {
        super.onSpellFillBlankTimeOver()
        //默认自动提交
        handleChildQuestionChange()
        JLog.e("onSpellFillBlankTimeOver", "onSpellFillBlankTimeOver")
    }

    private fun playSummary(playCallBack: PlayCallBack?) {
        val question = mLessonPagePacket.question
        val summary_path = question?.summary_path
        //判断名词汇总部分是否存在
        if (summary_path != null && summary_path.isNotEmpty()) {
            // Uses the shared Player singleton, so the playlist and callback set here replace
            // whatever it held before.
            val player = Player.getInstance()
            player.setPlayList(summary_path.map { Audio.fromFile(getFilePath(it)) })
            Player.getInstance().setPlayCallBack(playCallBack)
            Player.getInstance().play()
        } else {
            // With no summary audio, the callback completes at once, so callers' follow-up steps
            // still run.
            playCallBack?.onComplete()
        }
    }

    override fun onLessonSuspendEvent() {
        super.onLessonSuspendEvent()
        // Suspending cancels the pending step and pauses playback. Resuming reposts the full
        // loading delay, not the time left, and only while nextTaskStep is still 5.
        if (mProcessSuspend) {
            nextQuestionRunnable?.let { handle.removeCallbacks(it) }
            Player.getInstance().pause()
        } else {
            Player.getInstance().resume()
            if (nextTaskStep == 5) handle.postDelayed(nextQuestionRunnable, getLoadingTime().toLong())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_spell_fillblank
    }

    override fun onDestroyView() {
        // Removing the task before the view is destroyed stops the runnable from touching released
        // views.
        nextQuestionRunnable?.let { handle.removeCallbacks(it) }
        super.onDestroyView()
    }

    // Runs when the loading delay ends. It clears the pending flag and swaps the loading image for
    // the speaker, which plays the sub-question's audio. The speaker is hidden when playback
    // completes, or at once when there is no audio path.
    inner class NextQuestionRunnable(val spellFillBlankQuestion: SpellFillBlankQuestion?) : Runnable {
        override fun run() {
            nextTaskStep = 0
            if (spellFillBlankQuestion != null) {
                iv_loading.changeVisible(false)
                iv_speaker.changeVisible(true)
                val audioPath = spellFillBlankQuestion.audioPath
                if (!audioPath.isNullOrEmpty()) {
                    iv_speaker.play(Audio.fromFile(getFilePath(audioPath)), object : PlayCallBackAdapter() {
                        override fun onComplete() {
                            super.onComplete()
                            iv_speaker.changeVisible(false)
                        }
                    })
                } else {
                    iv_speaker.changeVisible(false)
                }
            }
        }
    }
}
