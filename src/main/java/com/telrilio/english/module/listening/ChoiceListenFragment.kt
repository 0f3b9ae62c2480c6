/*
 * Runs one multiple-choice listening question. It plays the word, shows the shuffled options and
 * accepts only the first tap while the packet's hasAnswered flag is false. That tap stops
 * playback, locks the speaker, marks the answer in the adapter and plays a warning tone, then
 * plays the word once more. A correct answer scores 100 and moves on through handleNext. A wrong
 * answer instead shows the bottom button so the user moves on by hand. hasAnswered and hasLearned
 * live in listenPagePacket, so they are shared with the base question fragment.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.WordQuestion
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.AnimationImageView
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import java.util.Collections

class ChoiceListenFragment : BaseQuestionFragment() {
    /**
     * Taken from the packet in onViewCreated; if it is null, there are no options and no audio.
     */
    private var wordQuestion: WordQuestion? = null
    private lateinit var optionAdapter: OptionAdapter
    override fun getLayoutId(): Int = R.layout.fragment_choice_audio
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wordQuestion = listenPagePacket?.wordQuestion
        optionAdapter = OptionAdapter()
        requireView().findViewById<RecyclerView>(R.id.layout_option).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.layout_option).addItemDecoration(SimpleDivider(DisplayUtil.dip2px(requireContext(), 15f)))
        // Collections.shuffle reorders the question's own option list in place, so the shuffled
        // order stays on the shared object.
        val option = wordQuestion?.option?.apply { Collections.shuffle(this) }
        optionAdapter.setData(option)
        requireView().findViewById<RecyclerView>(R.id.layout_option).adapter = optionAdapter
        // Picked after the shuffle from the same list, so it is the same object the adapter shows;
        // if no option has is_right set, every tap is ignored.
        val answer = wordQuestion?.option?.firstOrNull { it.is_right.toBoolean() }
        optionAdapter.setOnItemClickListener { _, _, position ->
            val choiceAnswer = optionAdapter.getItem(position)
            choiceAnswer?.apply {
                if (answer == null) return@setOnItemClickListener
                if (listenPagePacket?.hasAnswered == true) return@setOnItemClickListener
                // Stops the word audio so it doesn't overlap the tone, and disables the speaker so
                // it can't be replayed during feedback.
                Player.getInstance().cancel()
                requireView().findViewById<AnimationImageView>(R.id.animationImageView).isEnabled = false
                requireView().findViewById<AnimationImageView>(R.id.animationImageView).stop()
                // Set before any audio starts, so a second tap during feedback returns at the
                // hasAnswered check.
                listenPagePacket?.hasAnswered = true
                updateAnswerNum()
                // The adapter gets both the chosen and the correct option, so it can mark each of
                // them when it redraws.
                optionAdapter.yourAnswer = this
                optionAdapter.rightAnswer = answer
                optionAdapter.notifyDataChanged()
                // The answer came from the same list as the options, so tapping the correct option
                // always yields true here.
                val result = choiceAnswer == answer
                getParentQuestionFragment()?.updatePageControlVisible(false, true)
                if (result) {
                    updateScore(100)
                    updateAnswerRightNum()
                    // Tone 1, then the word, then handleNext(true, true); each step starts only
                    // when the previous audio completes.
                    WarnToneManager.play(1, object : IWarningStateListenerAdapter() {
                        override fun onCompleted(audio: Audio?) {
                            playWord(object : PlayCallBackAdapter() {
                                override fun onComplete() {
                                    super.onComplete()
                                    handleNext(true, true)
                                }
                            })
                        }
                    })
                } else {
                    // Tone 2, then the word; then the page controls are hidden and the bottom
                    // button gets its label and is shown, so nothing advances on its own.
                    WarnToneManager.play(2, object : IWarningStateListenerAdapter() {
                        override fun onCompleted(audio: Audio?) {
                            playWord(object : PlayCallBackAdapter() {
                                override fun onComplete() {
                                    super.onComplete()
                                    getParentQuestionFragment()?.updateBottomButtonText("继续")
                                    getParentQuestionFragment()?.updatePageControlVisible(false, false)
                                    getParentQuestionFragment()?.updateBottomButtonVisible(true, true)
                                }
                            })
                        }
                    })
                }
                // Set right after the tap, before any of the feedback audio finishes.
                listenPagePacket?.hasLearned = true
            }
        }
        // Replays the word with no callback, so it triggers no further steps.
        requireView().findViewById<AnimationImageView>(R.id.animationImageView).setOnClickListener {
            playWord()
        }
        playWord()
    }

    /**
     * With the default null callback, nothing happens after playback; a null audio_url is still
     * passed to getResourceFile.
     */
    private fun playWord(playCallBack: PlayCallBack? = null) {
        val animationImageView = requireView().findViewById<AnimationImageView>(R.id.animationImageView)
        animationImageView.play(Audio.fromFile(getResourceFile(wordQuestion?.audio_url)), playCallBack)
    }
}
