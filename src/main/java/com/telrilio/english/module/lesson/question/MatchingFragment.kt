/*
 * Shows a matching question with a picture for page type 5 or its text for type 11, plays its
 * audio first if there is any, then reveals the question with a zoom and starts the countdown. A
 * tap on an answer child disables every child, finds the Answer by text and scores it. In
 * lessonMode 3 it then only zooms and exits; in other modes it plays right or wrong feedback
 * before exiting. nextTaskStep holds a deferred step across a suspend, which onLessonSuspendEvent
 * runs on resume, and onTimeOver disables the answers in modes 2 and 3.
 */
package com.telrilio.english.module.lesson.question

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.IAnimaListener
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.startZoominAnima
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.NormalAudioPlayerView
import com.jiongbull.jlog.JLog
import com.melmemex.utils.switchVisible

import kotlinx.android.synthetic.main.question_matching.view.*

import java.io.File

class MatchingFragment : BaseLessonFragment() {

    /**
     * 0 means nothing is pending; 5 and 10 are set when an animation or sound ends while
     * mProcessSuspend is true, and onLessonSuspendEvent runs the matching step on resume.
     */
    private var nextTaskStep = 0
    /**
     * Filled once in onViewCreated from the question, then searched by text on each tap.
     */
    private var answerList = ArrayList<Answer>()

    companion object {
        fun newInstance(lessonPagePacket: LessonPagePacket?, lessonExtroBundle: LessonExtroBundle): MatchingFragment {
            val fragment = MatchingFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.question_matching
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val questionText = mLessonPagePacket.question?.question
        mLessonPagePacket.question?.answerList?.apply {
            answerList.addAll(this)
        }

        // Any other type leaves both views as the layout defines them.
        when (mLessonPagePacket.type) {
            5 -> {
                requireView().tv_answer.switchVisible(false)
                requireView().iv_image.switchVisible(true)
                // Only the first image path is shown, resolved through getFilePath.
                val path = mLessonPagePacket.question?.image_path?.get(0) ?: ""
                requireView().iv_image.loadRoundImg(getFilePath(path))
            }
            11 -> {
                requireView().tv_answer.text = questionText
                requireView().tv_answer.switchVisible(true)
                requireView().iv_image.switchVisible(false)
            }
        }

        // With audio, the question stays hidden until playback finishes; without it, the same
        // reveal and countdown start run at once.
        if (!mLessonPagePacket.question?.audio_path.isNullOrEmpty()) {
            JLog.e("MatchingFragment", "不为空")
            JLog.e("MatchingFragment", "播放音频路径${mLessonPagePacket.question?.audio_path?.get(0)}")
            // Only the first audio path is played, handed over as an absolute file path.
            requireView().audioPlayerView.setData(File(getFilePath(mLessonPagePacket.question?.audio_path?.get(0)
                    ?: "")).absolutePath,
                    object : NormalAudioPlayerView.AudioPlayerViewListener {
                        override fun onStart(url: String) {
                            JLog.e("MatchingFragment", "onStart")
                        }

                        override fun onFinish(url: String) {
                            JLog.e("MatchingFragment", "onFinish")
                            requireView().layout_question.switchVisible(true)
                            requireView().audioPlayerView.switchVisible(false)
                            requireView().iv_image.startZoominAnima(object : IAnimaListener {
                                override fun onAnimationStart() {

                                }

                                override fun onAnimationEnd() {
                                    // If the lesson was suspended during the zoom, starting the
                                    // countdown is deferred through step 10 instead.
                                    if (mProcessSuspend) {
                                        nextTaskStep = 10
                                    } else {
                                        nextTaskStep = 0
                                        startCountDown()
                                    }
                                }
                            })
                        }
                    })
        } else {
            JLog.e("MatchingFragment", "为空")
            requireView().layout_question.switchVisible(true)
            requireView().audioPlayerView.switchVisible(false)
            requireView().iv_image.startZoominAnima(object : IAnimaListener {
                override fun onAnimationStart() {

                }

                override fun onAnimationEnd() {
                    if (mProcessSuspend) {
                        nextTaskStep = 10
                    } else {
                        nextTaskStep = 0
                        startCountDown()
                    }
                }
            })
        }

        // Each child's index is captured so onItemClick can map the tapped child to an answer.
        repeat(requireView().layout_answer.childCount) { index ->
            val child = requireView().layout_answer.getChildAt(index)
            child.setOnClickListener {
                onItemClick(child, index)
            }
        }
    }

    private fun onItemClick(view: View, position: Int) {
        // All answers are disabled first so only one tap is scored; nothing in this class enables
        // them again.
        repeat(requireView().layout_answer.childCount) {
            requireView().layout_answer.getChildAt(it).isEnabled = false
        }
        requireView().audioPlayerView.switchVisible(false)
        // the first child answers "Yes", the others "No"
        answerList.find { it -> if (position == 0) it.text == "Yes" else it.text == "No" }?.apply {
            val isRight = is_right.toBoolean()
            // In lessonMode 3 the countdown always stops and a right answer scores 100, but no
            // right or wrong sound plays; the tapped view zooms and then the fragment exits.
            if (mLessonExtroBundle.lessonMode == 3) {
                CountDownHelper.get().stop()
                if (isRight) {
                    lessonEvaluat(100)
                }
                view.startZoominAnima(object : IAnimaListener {
                    override fun onAnimationStart() {

                    }

                    override fun onAnimationEnd() {
                        exitFragmentDelay()
                    }
                })
            } else {
                // The countdown is stopped only when the strategy uses one.
                if (mStrategy.needCountDown) {
                    CountDownHelper.get().stop()
                }
                if (isRight) {
                    lessonEvaluat(100)
                    (view as ImageView).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_matching_right))
                    view.startZoominAnima()
                    // The exit waits for the warning sound and then the coin sound; if the lesson
                    // is suspended by then, step 5 defers the exit to resume.
                    playWarningAudio(1) {
                        playCoin {
                            if (mProcessSuspend) {
                                nextTaskStep = 5
                            } else {
                                nextTaskStep = 0
                                exitFragmentDelay()
                            }
                        }
                    }
                } else {
                    playWarningAudio(2)
                    // Shakes the wrong choice sideways with shrinking swings of 25, 15 and 6
                    // pixels, ending at 0 so it returns to its place.
                    val animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f,
                            -6f, 0f)
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            if (mProcessSuspend) {
                                nextTaskStep = 5
                            } else {
                                nextTaskStep = 0
                                exitFragmentDelay()
                            }
                        }
                    })
                    animator.start()
                }
            }
        }
    }


    override fun onLessonSuspendEvent() {
        JLog.e("MatchingFragment", "onLessonSuspendEvent   suspend = $mProcessSuspend")
        if (mProcessSuspend) {
            // While suspended only playback pauses; any pending step stays in nextTaskStep.
            Player.getInstance().pause()
        } else {
            // On resume a deferred step runs and is cleared; with none pending the player is
            // resumed instead.
            when (nextTaskStep) {
                5 -> {
                    exitFragmentDelay()
                    nextTaskStep = 0
                }
                10 -> {
                    startCountDown()
                    nextTaskStep = 0
                }
                else -> {
                    Player.getInstance().resume()
                }
            }
        }
    }

    override fun onTimeOver() {
        super.onTimeOver()
        // In modes 2 and 3 a timeout locks the answers; other modes leave them tappable.
        if (mLessonExtroBundle.lessonMode == 2 || mLessonExtroBundle.lessonMode == 3) {
            repeat(requireView().layout_answer.childCount) {
                requireView().layout_answer.getChildAt(it).isEnabled = false
            }
        }
    }
}
