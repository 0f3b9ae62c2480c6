/*
 * Binds one scored sentence row in a list of lesson pages: it shows the score, colors the sentence
 * by the voice-evaluation result, and drives two speaker icons for original and recorded audio.
 * init looks up the views once and keeps the score view's starting background. bind then runs on
 * every (re)use of the row, with the caller passing which child row is active and which audio is
 * playing. Every path through bind sets the sentence, the score background and both speaker icons,
 * so a recycled row doesn't keep the previous item's colors or a running animation.
 */
package com.telrilio.english

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.parseScoreToColor
import com.telrilio.english.module.lesson.question.sound.util.VoiceSpannableString
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ViewUtils
import com.melmemex.widget.BaseViewHolder

/**
 * View holder for LessonPagePacket items; init must run before bind, because bind reads the
 * lateinit views it assigns.
 */
class DifficultSentenceViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<LessonPagePacket>(resId, parent) {

    private lateinit var tv_sentence: TextView
    private lateinit var tv_score: TextView
    private lateinit var btn_origin_voice: View
    private lateinit var btn_your_voice: View
    private lateinit var iv_origin_voice: ImageView
    private lateinit var iv_your_voice: ImageView
    /**
     * Stays null until init runs; bind puts it back on rows with no usable result.
     */
    private var defaultScoreBackground: Drawable? = null

    var currentGroupPosition = -1
    var currentChildPosition = -1
    /**
     * 上一个播放的是源语音还是自己语音：0 默认，1 自己语音，2 源语音
     */
    var audioType = 0


    /**
     * Registers both voice buttons through addOnChildItemClickListener, so taps on them go through
     * the base holder's child-click handling.
     */
    override fun init(context: Context?) {
        super.init(context)
        tv_sentence = itemView.findViewById(R.id.tv_sentence)
        tv_score = itemView.findViewById(R.id.tv_score)
        // Read before any bind swaps in the correct or wrong drawable, so it holds the layout's
        // own background.
        defaultScoreBackground = tv_score.background
        btn_origin_voice = itemView.findViewById(R.id.btn_origin_voice)
        btn_your_voice = itemView.findViewById(R.id.btn_your_voice)
        iv_your_voice = itemView.findViewById(R.id.iv_your_voice)
        iv_origin_voice = itemView.findViewById(R.id.iv_origin_voice)
        addOnChildItemClickListener(btn_origin_voice)
        addOnChildItemClickListener(btn_your_voice)
    }

    /**
     * currentChildPosition and audioType are compared against this row's position to decide which
     * speaker icon, if any, animates.
     */
    fun bind(item: LessonPagePacket, position: Int, currentChildPosition: Int, audioType: Int) {
        super.bind(item, position)
        tv_score.text = "${item.score}"
        val result = item.voiceResult
        // Falls back to an empty text when there's no result; in the scored branch, case 2 and the
        // text_type 2 question can replace this object.
        var spannableString = VoiceSpannableString(context, result?.originText ?: "")
        val origin = result?.originText
        JLog.w("Threadid", "onResult = ${android.os.Process.myTid()}")
        // With no result or an empty origin text, the sentence is cleared and the score background
        // and speaker icons return to their defaults.
        if (result != null && !origin.isNullOrEmpty()) {
            // A voiceResultType other than 1, 2 or 3 leaves the origin text shown without any
            // score color.
            when (item.voiceResultType) {
                // whole sentence colored by the overall score
                3 -> {
                    spannableString.all(origin)
                            .textColor(parseScoreToColor(result.score))
                }
                // each scored character colored by its own score
                1 -> {
                    var nextIndex = 0
                    result.scores.forEach {
                        var start = origin.indexOf(it.char, nextIndex)
                        if (start == -1) {
                            spannableString.all(origin)
                                    .textColor(parseScoreToColor(it.score))
                        } else {
                            spannableString.first(it.char, start)
                                    .textColor(parseScoreToColor(it.score))
                        }
                        // Searching on from the end of the last match keeps repeated characters in
                        // order: for "hello" scored as "he" then "llo", the first match ends at 2
                        // and the second is found at 2, ending at 5. A miss colors the whole
                        // sentence and keeps the current search position.
                        if (start != -1) {
                            nextIndex = start + it.char.length
                        }
                    }
                }
                // "abc" is shown as its phonetic form
                2 -> {
                    if (origin.trim() == "abc") {
                        spannableString = VoiceSpannableString(context, "/ɔr/")
                        spannableString.all("/ɔr/")
                                .textColor(parseScoreToColor(result.score))
                    } else {
                        spannableString.all(origin)
                                .textColor(parseScoreToColor(result.score))
                    }
                }
            }
            // When the question's text_type is 2, the question text replaces the colored sentence,
            // and the overall score colors all of it, so the per-character coloring above isn't
            // shown.
            val question = item.question
            if (question != null && question.text_type == 2) {
                spannableString = VoiceSpannableString(context, "${item.question?.question}")
                spannableString.textColor(parseScoreToColor(result.score))
                tv_sentence.text = spannableString
            } else {
                tv_sentence.text = spannableString
            }

            // A score of 75 or more gets the correct background; for example 75 is correct and 74
            // is wrong.
            if (result.score >= 75) {
                tv_score.background = ContextCompat.getDrawable(context, R.drawable.bg_voice_score_correct)

            } else {
                tv_score.background = ContextCompat.getDrawable(context, R.drawable.bg_voice_score_wrong)
            }

            // Only the active child row animates a speaker; every other row is reset to static
            // icons in the else branch.
            if (currentChildPosition == position) {
                when (audioType) {
                    // Type 0 means no audio is playing, so both icons are stopped and shown
                    // static.
                    0 -> {
                        JLog.e("layoutParams", "DEFAULT")
                        ViewUtils.getAnimationDrawable(iv_your_voice)?.stop()
                        ViewUtils.getAnimationDrawable(iv_origin_voice)?.stop()
                        iv_your_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
                        iv_origin_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
                    }
                    // The origin icon is stopped and reset before the recorded-voice icon gets the
                    // animation list, so at most one speaker animates.
                    1 -> {
                        ViewUtils.getAnimationDrawable(iv_origin_voice)?.stop()
                        iv_origin_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
                        JLog.e("layoutParams", "YOUR_VOICE")
                        iv_your_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_anim_list))
                        // The animation is looked up only after setImageDrawable, so it is the
                        // newly set animation list that starts.
                        val animDrawable = ViewUtils.getAnimationDrawable(iv_your_voice)
                        animDrawable?.start()
                    }
                    // Mirror of type 1: the recorded-voice icon is reset and the origin icon
                    // animates.
                    2 -> {
                        ViewUtils.getAnimationDrawable(iv_your_voice)?.stop()
                        iv_your_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
                        JLog.e("layoutParams", "ORIGIN_VOICE")
                        iv_origin_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_anim_list))
                        val animDrawable = ViewUtils.getAnimationDrawable(iv_origin_voice)
                        animDrawable?.start()
                    }
                }
            } else {
                ViewUtils.getAnimationDrawable(iv_your_voice)?.stop()
                ViewUtils.getAnimationDrawable(iv_origin_voice)?.stop()
                iv_your_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
                iv_origin_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
            }
        } else {
            // No result or empty origin text: the existing comment above describes this reset, and
            // the saved background from init is what restores the score view.
            tv_sentence.text = spannableString
            tv_score.background = defaultScoreBackground
            ViewUtils.getAnimationDrawable(iv_your_voice)?.stop()
            ViewUtils.getAnimationDrawable(iv_origin_voice)?.stop()
            iv_your_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
            iv_origin_voice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_difficulty_sentence_2))
        }
    }
}
