/*
 * Runs a listening fill-in-the-blank question. The question text is split on "/" into segments:
 * segments equal to a right option become blanks (state 1), and other segments are split on spaces
 * into fixed words (state 5). Tapping an option fills the first open blank, putting both the blank
 * and the option in state 4. Tapping a filled blank empties it and puts the matching option in
 * state 5. On submit, each blank is checked by index against the untouched originWordList and
 * marked 2 or 3, the score is updated, and a tone followed by the summary audio plays.
 */
package com.telrilio.english.module.listening

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.Word
import com.telrilio.english.module.lesson.question.fillblank.FillBlankAnswer
import com.telrilio.english.module.listening.bean.FillBlankQuestion
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.utils.toBoolean
import com.melmemex.utils.DeepCopyUtils
import com.melmemex.utils.switchVisible
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.fragment_listen_fillblank.*

class FillBlankListenFragment : BaseQuestionFragment() {

    // Read from listenPagePacket in onViewCreated; when null, initData leaves every list empty.
    var fillBlankQuestion: FillBlankQuestion? = null

    private lateinit var questionAdapter: TagAdapter<Word>
    private var answerAdapter: TagAdapter<Answer> = ListenAnswerAdapter()

    // originWordList is the template built by initData and is never changed by taps; mWordList is
    // its deep copy that taps change, so index i in both refers to the same word.
    private var originWordList: ArrayList<Word> = ArrayList()
    private var mWordList: ArrayList<Word> = ArrayList()

    // mAnswerList is a deep copy of the options, shuffled once in onViewCreated, whose states
    // track which options are in use.
    private var mAnswerList: ArrayList<Answer> = ArrayList()
    private var originAnswerList: ArrayList<Answer> = ArrayList()

    // Texts of options whose is_right converts to true; a question segment equal to one of these
    // becomes a blank.
    private var rightAnswerStringList: List<String?> = ArrayList()

    // True when the question has at least one blank; false turns the bottom button into a skip
    // button.
    var isQuestionRight = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_fillblank
    }


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillBlankQuestion = listenPagePacket?.fillBlankQuestion

        // An empty or missing audio_path means no autoplay, a hidden play image and the shorter
        // hint text.
        val isSentenceExist = !fillBlankQuestion?.audio_path.isNullOrEmpty()
        if (isSentenceExist) {
            playSentence()
        }
        animationImageView.switchVisible(isSentenceExist)

        tv_remind.text = if (isSentenceExist) {
            "认真听句子，按照顺序选择对应的单词"
        } else {
            "按照顺序选择对应的单词"
        }

        // Must run before the adapters get their data, because initData replaces mWordList and
        // mAnswerList with new list objects.
        initData()

        questionAdapter = ListenQuestionAdapter(context)
        questionAdapter.setData(mWordList)

        flowLayout_question.adapter = questionAdapter
        flowLayout_question.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                val isSelected = mWordList.filter { it.wordState == 4 }.isNotEmpty()
                if (!isSelected) return

                val word = mWordList[position]
                if (word.wordState == 4) {
                    word.wordState = 1
                    mWordList[position] = word
                    questionAdapter.setData(mWordList)
                    questionAdapter.notifyDataChanged()

                    //answer
                    val ans = mAnswerList.firstOrNull { it.text == word.yourText && it.wordState == 4 }
                    if (ans != null) {
                        val yourPos = mAnswerList.indexOf(ans)
                        ans.wordState = 5
                        mAnswerList[yourPos] = ans
                        answerAdapter.setData(mAnswerList)
                        answerAdapter.notifyDataChanged()
                    }
                    showSubmitButton()
                }
            }
        })


        mAnswerList.shuffle()
        answerAdapter.setData(mAnswerList)
        flowLayout_answer.adapter = answerAdapter
        flowLayout_answer.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                // Blanks fill in order: the first word still in state 1 takes the tapped option,
                // and nothing happens when no blank is open.
                val isSelected = mWordList.filter { it.wordState == 1 }.isNotEmpty()
                if (!isSelected) return

                val word = mWordList.filter { it.wordState == 1 }[0]

                val answer = mAnswerList[position]
                val wordIndex = mWordList.indexOf(word)
                if (wordIndex > -1) {
                    val w = mWordList[wordIndex]
                    w.apply {
                        yourText = answer.text
                        wordState = 4
                    }
                    mWordList[wordIndex] = w

                    questionAdapter.setData(mWordList)
                    questionAdapter.notifyDataChanged()


                    //answer
                    answer.wordState = 4
                    mAnswerList[position] = answer
                    answerAdapter.notifyDataChanged()

                    showSubmitButton()
                }
            }
        })

        // Example: question "I/like/apples" with right option "like" gives one blank, so this is
        // true; a question with no matching segment gives false.
        isQuestionRight = originWordList.filter { it.wordState == 1 }.isNotEmpty()
        if (isQuestionRight) {
            getParentQuestionFragment()?.updateBottomButtonText("submit")
        } else {
            getParentQuestionFragment()?.updateBottomButtonText("题目有误,跳过该题")
            getParentQuestionFragment()?.updateBottomButtonVisible(true, false)
            getParentQuestionFragment()?.updatePageControlVisible(false, false)
        }


        animationImageView.setOnClickListener { playSentence() }

    }


    // Passes true once the count of filled words equals the count of blanks, for example 2 of 2;
    // with 1 of 2 filled it passes false.
    private fun showSubmitButton() {
        val right = originWordList.filter { it.wordState == 1 }
        val full = mWordList.filter { it.wordState == 4 }
        val isRight = right.size == full.size
        getParentQuestionFragment()?.updateBottomButtonVisibleByHeight(isRight, true)
    }

    private fun initData() {
        val rawQuestion = fillBlankQuestion?.question
        val option = fillBlankQuestion?.option

        if (option != null) {
            originAnswerList.clear()
            originAnswerList.addAll(option)
        }

        // Deep copied so state changes on tapped options never reach originAnswerList.
        mAnswerList = DeepCopyUtils.deepCopy(originAnswerList)
        rightAnswerStringList = originAnswerList.filter { it.is_right.toBoolean() }.map { it.text }

        // A null or blank question leaves originWordList empty, so isQuestionRight becomes false.
        if (rawQuestion == null || rawQuestion.isBlank()) return

        val wordList = rawQuestion.split("/")

        val tipWords = ArrayList<Word>()
        for (word in wordList) {
            // Example: "I/like/red apples" with right option "like" gives I(5), like(1), red
            // apples(5), which the loop below expands to I, like, red, apples.
            tipWords.add(Word(word, if (rightAnswerStringList.contains(word)) {
                1
            } else {
                5
            }))
        }

        originWordList = ArrayList<Word>()
        for (word in tipWords) {
            when (word.wordState) {
                1 -> originWordList.add(Word(word.text, 1))
                5 -> {
                    val words = word.text.split(" ")
                    if (words.isNotEmpty()) {
                        for (w in words) {
                            originWordList.add(Word(w, 5))
                        }
                    } else {
                        originWordList.add(Word(word.text, 5))
                    }
                }
            }
        }

        // The copy keeps the same order and length as originWordList, which the index lookup on
        // submit depends on.
        mWordList = DeepCopyUtils.deepCopy(originWordList)
    }

    // The first press after answering the question grades it; once hasAnswered is set, a later
    // press goes to the base class behaviour instead.
    override fun onClickBottomButton() {
        if (isQuestionRight) {
            if (listenPagePacket?.hasAnswered == true) {
                super.onClickBottomButton()
                return
            }

            // Stops the sentence audio and disables replay so the tones and summary that follow
            // are not overlapped.
            Player.getInstance().cancel()
            animationImageView.isEnabled = false
            animationImageView.stop()
            updateAnswerNum()
            listenPagePacket?.hasAnswered = true

            val validWordList = originWordList.filter { it.wordState == 1 }
            val fillBlankList = ArrayList<FillBlankAnswer>()
            for (word in validWordList) {
                // Looks up the blank's position in the template and reads the user's entry from
                // the same position in mWordList.
                val wordIndex = originWordList.indexOf(word)

                val userAnswer = mWordList[wordIndex]
                val isCorrect = userAnswer.yourText == word.text

                val w = mWordList[wordIndex]
                w.apply {
                    if (isCorrect) {
                        wordState = 2
                    } else {
                        wordState = 3
                    }
                }
                mWordList[wordIndex] = w

                // Records the blank's own text together with whether the user's entry matched it.
                fillBlankList.add(FillBlankAnswer(userAnswer.text, isCorrect))
            }


            questionAdapter.setData(mWordList)
            questionAdapter.notifyDataChanged()

            // With every blank correct, the score is 100, the options are hidden, and tone 1, then
            // the summary, then handleNext(true, true) run in sequence. Otherwise the button reads
            // "继续", the error layout shows, and tone 2 plays before the summary.
            val isAllCorrect = fillBlankList.filter { !it.isCorrect }.isEmpty()
            if (isAllCorrect) {
                updateScore(100)
                updateAnswerRightNum()

                flowLayout_answer.switchVisible(false)
                getParentQuestionFragment()?.updateBottomLayout(false)
                WarnToneManager.play(1, object : IWarningStateListenerAdapter() {
                    override fun onCompleted(audio: Audio?) {
                        playSummary(object : PlayCallBackAdapter() {
                            override fun onComplete() {
                                super.onComplete()
                                handleNext(true, true)
                            }
                        })
                    }
                })
            } else {
                getParentQuestionFragment()?.updateBottomButtonText("继续")
                flowLayout_answer.switchVisible(false)
                getParentQuestionFragment()?.showErrorLayout()
                WarnToneManager.play(2, object : IWarningStateListenerAdapter() {
                    override fun onCompleted(audio: Audio?) {
                        playSummary()
                    }
                })
            }
            // Set in both the correct and the wrong branch once grading finishes.
            listenPagePacket?.hasLearned = true
        } else {
            super.onClickBottomButton()
        }
    }

    // Maps every audio path to a file-backed Audio and hands the whole list to animationImageView.
    private fun playSentence(playCallBack: PlayCallBack? = null) {
        animationImageView.play(fillBlankQuestion?.audio_path?.map { Audio.fromFile(getResourceFile(it)) }, playCallBack)
    }

    // With no summary paths the callback completes at once, so the all-correct flow still reaches
    // handleNext.
    fun playSummary(playCallBack: PlayCallBack? = null) {
        val summaryPaths = fillBlankQuestion?.summary_path
        if (summaryPaths.isNullOrEmpty()) {
            playCallBack?.onComplete()
        } else {
            animationImageView.play(summaryPaths.map { Audio.fromFile(getResourceFile(it)) }, playCallBack)
        }
    }
}
