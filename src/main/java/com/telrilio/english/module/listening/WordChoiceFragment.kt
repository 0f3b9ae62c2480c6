/*
 * Runs a listening quiz page that shows a word, its phonetic symbols and a shuffled list of
 * options, and plays the word's audio when the page opens and whenever the animation view is
 * tapped. The first tap on an option grades the answer and sets hasAnswered and hasLearned on
 * listenPagePacket. Grading stops playback, marks the chosen and correct options in the adapter,
 * then plays a warning tone followed by the word. A right answer scores 100 and calls handleNext;
 * a wrong one shows a continue button instead.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.ListenWordEntity
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.widget.AnimationImageView
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider

class WordChoiceFragment : BaseQuestionFragment() {
    private var listenLessonEntity: ListenWordEntity? = null
    private lateinit var optionAdapter: OptionAdapter
    override fun getLayoutId(): Int = R.layout.fragment_choice_word

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listenLessonEntity = listenPagePacket?.listenWordEntity

        requireView().findViewById<TextView>(R.id.tv_word).text = listenLessonEntity?.text
        val sounds = listenLessonEntity?.sounds

        // Null or empty sounds clear the text; sounds "ab" shows as "[ab]".
        requireView().findViewById<TextView>(R.id.tv_phonetic_symbol).text =
            if (sounds.isNullOrEmpty()) null else "[$sounds]"

        // shuffle() reorders the entity's own option list in place, so list is that same list in
        // its new order, and the order changes each time the view is created.
        val list = listenLessonEntity?.option?.run {
            //打乱顺序
            shuffle()
            this
        }

        optionAdapter = OptionAdapter()
        optionAdapter.setData(list)

        requireView().findViewById<RecyclerView>(R.id.layout_option).layoutManager = LinearLayoutManager(
            requireContext()
        )
        requireView().findViewById<RecyclerView>(R.id.layout_option).addItemDecoration(
            SimpleDivider(
                DisplayUtil.dip2px(requireContext(), 15f)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.layout_option).adapter = optionAdapter

        // The answer is the first option whose is_right converts to true; if none does, the check
        // below ignores every tap.
        val answer = list?.find { it.`is_right`.toBoolean() }
        optionAdapter.setOnItemClickListener { _, _, position ->
            val answerSelected = optionAdapter.getItem(position)
            if (answerSelected == null) {
                return@setOnItemClickListener
            }

            if (answer == null) return@setOnItemClickListener
            // hasAnswered is kept on the shared page packet, so only the first tap is graded and
            // later taps do nothing.
            if (listenPagePacket?.hasAnswered == true) return@setOnItemClickListener
            updateAnswerNum()

            // Stops any word audio still playing and disables the animation view, so it takes no
            // more taps while the result plays.
            Player.getInstance().cancel()
            requireView().findViewById<AnimationImageView>(R.id.animationImageView).apply {
                isEnabled = false
            }.stop()
            listenPagePacket?.hasAnswered = true

            optionAdapter.yourAnswer = answerSelected
            optionAdapter.rightAnswer = answer
            optionAdapter.notifyDataChanged()
            getParentQuestionFragment()?.updatePageControlVisible(false, true)
            // Each branch chains callbacks: the tone finishes, then the word plays again, and only
            // after that does the page react.
            if (answerSelected == answer) {
                updateScore(100)
                updateAnswerRightNum()
                WarnToneManager.play(1, object : IWarningStateListenerAdapter() {
                    override fun onCompleted(audio: Audio?) {
                        //播单词
                        playWord(object : PlayCallBackAdapter() {
                            override fun onComplete() {
                                super.onComplete()
                                handleNext(true, true)
                            }
                        })
                    }
                })
            } else {
                WarnToneManager.play(2, object : IWarningStateListenerAdapter() {
                    override fun onCompleted(audio: Audio?) {
                        //播单词
                        playWord(object : PlayCallBackAdapter() {
                            override fun onComplete() {
                                super.onComplete()
                                getParentQuestionFragment()?.updateBottomButtonText("继续")
                                getParentQuestionFragment()?.updatePageControlVisible(false, false)
                                // After a wrong answer, moving on waits for the user to press the
                                // bottom button.
                                getParentQuestionFragment()?.updateBottomButtonVisible(true, true)
                            }
                        })
                    }
                })

            }
            // Set as soon as the tap is graded, before the tone and word audio finish.
            listenPagePacket?.hasLearned = true

        }

        // Plays the word once as soon as the page opens.
        playWord()
        requireView().findViewById<AnimationImageView>(R.id.animationImageView)
            .setOnClickListener { playWord() }
    }

    /**
     * Loads audio_url through getResourceFile and plays it on the animation view; the optional
     * callback lets callers run the next step when playback completes.
     */
    fun playWord(playCallBack: PlayCallBack? = null) {
        requireView().findViewById<AnimationImageView>(R.id.animationImageView)
            .play(
                Audio.fromFile(getResourceFile(listenLessonEntity?.audio_url)),
                playCallBack
            )
    }
}
