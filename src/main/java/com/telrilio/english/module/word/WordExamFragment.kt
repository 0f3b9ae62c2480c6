/*
 * Runs one multiple-choice word question inside a learning page. The question text comes from the
 * page type: type 2 shows the word and plays its audio, type 3 shows its explanation. It lists the
 * options in shuffled order and accepts only the first tap that has a known right answer. After
 * that tap it records the result on wordLearnPage, plays a right or wrong tone, then plays the
 * word. A right answer moves to the next page by itself; a wrong answer reveals a button that
 * opens the word detail.
 */
package com.telrilio.english.module.word

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.updateVisible
import com.telrilio.english.module.listening.OptionAdapter
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.player.Audio
import com.telrilio.english.player.OnCompletionListener
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.OnItemClickListener
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible

import kotlinx.android.synthetic.main.fragment_word_exam.view.*

// 单词测试
class WordExamFragment : BaseWordExamFragment() {

    private var wordExamEntity: WordExamEntity? = null
    // Guards against a second answer. It is also copied to wordLearnPage so the page keeps the
    // state.
    internal var hasAnswered = false

    internal lateinit var optionAdapter: OptionAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wordExamEntity = wordLearnPage?.wordExamEntity

        val wordsInfo = wordExamEntity?.wordsInfo
        // Any other page type leaves the word text empty, and no audio plays automatically.
        when (wordLearnPage?.wordPageType) {
            2 -> {
                requireView().tv_word.text = wordsInfo?.text
                requireView().tv_phonetic_symbol.switchVisible(true)
                requireView().animationImageView.switchVisible(true)
                playWord()
            }
            3 -> {
                requireView().tv_word.text = getDisplayExplain(wordsInfo, 3)
                requireView().tv_phonetic_symbol.switchVisible(false)
                requireView().animationImageView.changeVisible(false)
            }
            else -> {
                requireView().tv_word.text = null
            }
        }
        val sounds = wordsInfo?.sounds
        // Brackets are added only when sounds has text, so "abc" shows as "[abc]" and an empty
        // value shows nothing.
        requireView().tv_phonetic_symbol.text = if (sounds.isNullOrEmpty()) null else "[${sounds}]"
        // Shuffles the entity's own list in place, so the option order changes each time the view
        // is created.
        val options = wordExamEntity?.options?.apply { shuffle() }

        optionAdapter = OptionAdapter(wordLearnPage?.wordPageType).apply { setData(options) }
        requireView().layout_option.layoutManager = LinearLayoutManager(context)
        requireView().layout_option.addItemDecoration(SimpleDivider(DisplayUtil.dip2px(context, 15F)))
        requireView().layout_option.adapter = optionAdapter
        //正确答案
        val answer = options?.firstOrNull { it.is_right.toBoolean() }
        optionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup?, view: View?, i: Int) {
                val yourAnswer = optionAdapter.getItem(i) ?: return//用户选择的答案
                if (answer == null) return
                // The three checks all run before any state changes, so an ignored tap leaves the
                // page untouched.
                if (hasAnswered) return
                hasAnswered = true
                wordLearnPage?.let {
                    it.hasAnswered = true
                }
                val correct = yourAnswer == answer
                wordLearnPage?.isAnswerRight = correct
                doAfterAnswered(wordLearnPage)

                wordLearnPage?.let {
                    // Only a right answer on a type 3 (explanation) page counts as a review.
                    if (it.wordPageType == 3 && correct) {
                        doAfterReview(wordsInfo)
                    }
                }
                //播放结果音频 -可以进入下一页
                Player.getInstance().cancel()
                requireView().animationImageView.apply {
                    changeVisible(true)
                    // Disabling the icon blocks the replay click listener set below once the
                    // question is answered.
                    isEnabled = false
                    stop()
                }
                optionAdapter.yourAnswer = yourAnswer
                optionAdapter.rightAnswer = answer
                // The adapter is given both answers so it can mark the user's choice against the
                // right one.
                optionAdapter.notifyDataChanged()

                JLog.e("WordExamFragment", "wordsInfo:${wordsInfo?.id},isCorrect:${correct}")
                // Right: tone 1, then the word audio, then onPageNext. Wrong: tone 2, then the
                // word audio, then the next button appears. Each step starts only when the one
                // before it completes.
                if (correct) {
                    WarnToneManager.play(1, object : IWarningStateListenerAdapter() {
                        override fun onCompleted(audio: Audio?) {
                            playWord(object : PlayCallBackAdapter() {
                                override fun onComplete() {
                                    super.onComplete()
                                    onPageNext()
                                    JLog.e("WarnToneManager", "onPageNext")
                                }
                            })
                        }
                    })
                } else {
                    // The listener is set before the button is shown, so it works from the moment
                    // the button appears.
                    requireView().btn_next.setOnClickListener {
                        wordsInfo?.let {
                            watchWordDetail(it)
                        }
                    }
                    WarnToneManager.play(2, object : IWarningStateListenerAdapter() {
                        override fun onCompleted(audio: Audio?) {
                            playWord(object : PlayCallBackAdapter() {
                                override fun onComplete() {
                                    super.onComplete()
                                    (requireView().btn_next).updateVisible(true, true)
                                }
                            })
                        }
                    })
                }
            }
        })
        // Lets the user replay the word by tapping the icon until an answer disables it.
        requireView().animationImageView.setOnClickListener {
            playWord()
        }
    }


    private fun playWord(onCompletionListener: OnCompletionListener? = null) {
        val url = wordLearnPage?.wordExamEntity?.wordsInfo?.audio_url
        // With no audio URL the listener is called at once, so the answer flow still moves to the
        // next page or shows the button.
        if (!url.isNullOrEmpty()) {
            requireView().animationImageView?.play(Audio.fromFile(url), onCompletionListener)
        } else {
            onCompletionListener?.onComplete()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_word_exam
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int): WordExamFragment {
            val fragment = WordExamFragment()
            val bundle = Bundle()
            // Only the position is put into the arguments.
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }
}
