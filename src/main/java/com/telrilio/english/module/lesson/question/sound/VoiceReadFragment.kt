/*
 * Runs one read-aloud question page. It can play a prompt tone first, then shows the question
 * image and text, records the learner reading the text, shows the score, and plays the recording
 * and then the reference audio. After that it either allows another attempt or leaves the page.
 * mSuspendState records the current stage so onLessonSuspendEvent can stop the matching player,
 * recorder or playback when the lesson is suspended, and restart that stage when it resumes.
 * Callbacks from WarnToneManager, the shared Player, audio_recorder and SingEngineManager move the
 * page from stage to stage, and most steps check mProcessSuspend before starting new work.
 */
package com.telrilio.english.module.lesson.question.sound

import android.animation.Animator
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.module.lesson.question.sound.util.VoiceSpannableString
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IAnimaListenerAdapter
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.startAlphainAnima
import com.telrilio.english.utils.startZoominAnima
import com.telrilio.english.utils.WarnToneManager
import com.jiongbull.jlog.JLog
import kotlinx.android.synthetic.main.fragment_voice_read.*

/**
 * 跟读
 */
class VoiceReadFragment : BaseCloudFragment() {
    companion object {
        /**
         * Both packets are stored as parcelable fragment arguments under fixed keys, so they are
         * kept with the arguments bundle when the fragment is recreated.
         */
        fun newInstance(
            lessonPagePacket: LessonPagePacket,
            lessonExtroBundle: LessonExtroBundle
        ): VoiceReadFragment {
            val voiceFallFragment = VoiceReadFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            voiceFallFragment.arguments = bundle
            return voiceFallFragment
        }
    }

    /**
     *  0   初始
     *  1   播放提示音
     *  1.5 提示音播放完毕
     *  2   录音
     *  3   录音结束，回放录音
     *  4   播放题面语音
     *  5   准备退出
     */
    var mSuspendState = 0f
    // Holds the prompt view inflated from viewStub. It stays null when no prompt is needed, which
    // is why every later hide uses a safe call.
    var inflated: View? = null
    // With a prompt, the state goes to 1 when tone 13 starts and to 1.5 when it ends. If the
    // lesson is suspended at that point, initData is put off until the resume event handles state
    // 1.5. Without a prompt, the state jumps straight to 2.
    override fun initLogic() {
        if (mLessonExtroBundle.needPrePrompt) {
            inflated = viewStub.inflate()
            inflated?.visibility = VISIBLE
            WarnToneManager.play(13, object : IWarningStateListenerAdapter() {
                override fun onStart(audio: Audio?) {
                    mSuspendState = 1f
                    if (mProcessSuspend) {
                        Player.getInstance().pause()
                    }
                }

                override fun onCompleted(audio: Audio?) {
                    mSuspendState = 1.5f
                    if (!mProcessSuspend) {
                        inflated?.visibility = GONE
                        initData()
                    }
                }
            })
        } else {
            mSuspendState = 2f
            initData()
        }
    }

    fun initData() {
        val imagePath = mLessonPagePacket.question?.image_path?.getOrNull(0)
        if (!imagePath.isNullOrEmpty()) {
            val layoutParams = iv_cover.layoutParams
            // The cover gets a 36dp margin on each side and a 3:2 shape. For example, a 1080px
            // screen where dp2px(36) is 108 gives 864 by 576. No image path leaves the layout
            // unchanged.
            layoutParams.width = ScreenUtils.getScreenWidth() - 2 * ConvertUtils.dp2px(36f)
            layoutParams.height = layoutParams.width * 2 / 3
            iv_cover.layoutParams = layoutParams
            iv_cover.loadRoundImg(getFilePath(imagePath))
        }
        tv_result.text = mLessonPagePacket.question?.question
        firstRecord()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_voice_read
    }

    /**
     * 子类需要自己实现改录音的类型 是识词还是识句
     */
    override fun action() {
        // A visible score means an earlier attempt. It fades out over 500ms before recording
        // starts again, and the text is reset at once to the plain question.
        if (tv_score?.visibility == VISIBLE) {
            YoYo.with(Techniques.FadeOut).duration(500).repeat(0)
                    .onEnd(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator?) {
                            tv_score?.visibility = INVISIBLE
                            // This is checked again inside the callback because a suspend can
                            // arrive while the fade is still running.
                            if (!mProcessSuspend) {
                                mSuspendState = 2f
                                audio_recorder?.startRecord(mLessonPagePacket.question?.question
                                        ?: "", mLessonPagePacket.question?.text_type)
                            }
                        }
                    })
                    .playOn(tv_score)

            tv_result?.text = mLessonPagePacket.question?.question
        } else {
            if (!mProcessSuspend) {
                mSuspendState = 2f
                audio_recorder?.startRecord(
                        mLessonPagePacket.question?.question
                                ?: "", mLessonPagePacket.question?.text_type
                )
            }
        }
    }

    // The result is always saved on the packet, but it is shown only when the strategy asks for
    // it. For text_type 2 the whole question is coloured by one overall score colour. Other types
    // use the spannable passed in.
    override fun onSoundResult(spannableString: SpannableString, resultModel: BaseResultModel) {
        mLessonPagePacket.voiceResult = resultModel
        mLessonPagePacket.voiceResultType = mLessonPagePacket.question?.text_type ?: 0
        if (mStrategy.needNotifyResult) {
            if (mLessonPagePacket.question?.text_type == 2) {
                val result = VoiceSpannableString(
                        context, mLessonPagePacket.question?.question.toString()
                )
                result.textColor(parseScoreToColor(resultModel.score))
                tv_result?.text = result
            } else {
                tv_result?.text = spannableString
            }
            // toInt truncates, so a score of 74.9 shows as 74 and also falls below the 75 cut-off:
            // wrong background and Shake.
            tv_score?.text = "${resultModel.score.toInt()}"
            val technique = if (resultModel.score >= 75) {
                tv_score?.background = ContextCompat.getDrawable(
                        context, R.drawable.bg_voice_score_correct
                )
                Techniques.DropOut
            } else {
                tv_score?.background = ContextCompat.getDrawable(
                        context, R.drawable.bg_voice_score_wrong
                )
                Techniques.Shake
            }
            YoYo.with(technique).duration(500).repeat(0)
                    .onStart(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator?) {
                            // The score view only becomes visible when its entry animation starts.
                            tv_score?.visibility = VISIBLE
                        }
                    })
                    .playOn(tv_score)
        }
    }

    // Setting state 3 lets a suspend during playback stop SingEngineManager playback.
    override fun onRecordStop() {
        mSuspendState = 3f
    }

    // If playback begins while the lesson is suspended, it is stopped straight away. Resume then
    // replays it through the state 3 branch.
    override fun onPlayBack() {
        if (mProcessSuspend) {
            SingEngineManager.get().stopPlayBack()
        }
    }

    // Queues every reference audio from summary_path on the shared Player. It replaces the
    // Player's callback, so state 4 is set as each track starts, and handleResult runs once the
    // list is complete.
    override fun onRecordPlayOver() {
        Player.getInstance().setPlayList(
                mLessonPagePacket.question?.summary_path?.map { Audio.fromFile(getFilePath(it)) })
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onPlayStart(index: Int, audio: Audio?) {
                mSuspendState = 4f
                if (mProcessSuspend) {
                    Player.getInstance().pause()
                }
            }

            override fun onComplete() {
                handleResult()
            }
        })
        Player.getInstance().play()
    }

    // Starts only when not suspended. Recording begins after the text fade-in ends. When
    // suspended, nothing starts here.
    fun firstRecord() {
        if (!mProcessSuspend) {
            iv_cover.startZoominAnima()
            tv_result.startAlphainAnima(object : IAnimaListenerAdapter() {
                override fun onAnimationEnd() {
                    action()
                }
            })
        }
    }

    // A wrong answer with a chance left plays tone 3 and then records again through action. A
    // correct answer, or no chances left, leaves the page.
    fun handleResult() {
        if (mLessonPagePacket.isCorrect()) {
            wrapNextPage()
        } else {
            if (mStrategy.checkAnyChance()) {
                WarnToneManager.play(
                        3,
                        object : IWarningStateListenerAdapter() {
                            override fun onCompleted(audio: Audio?) {
                                action()
                            }
                        }
                )
            } else {
                wrapNextPage()
            }
        }
    }

    fun wrapNextPage() {
        // State 5 is set first so that, if the lesson is suspended now, the resume event calls
        // wrapNextPage again and the page leaves then.
        mSuspendState = 5f
        if (!mProcessSuspend) {
            exitFragmentDelay()
        }
    }

    // Suspending stops whatever stage is running. Resuming restarts the same stage from
    // mSuspendState.
    override fun onLessonSuspendEvent() {
        JLog.d("onLessonSuspendEvent   suspend = $mProcessSuspend  mSuspendState = $mSuspendState")
        if (mProcessSuspend) {
            when (mSuspendState) {
                1f, 4f -> Player.getInstance().pause()
                2f -> audio_recorder?.cancel()
                3f -> SingEngineManager.get().stopPlayBack()
            }
        } else {
            when (mSuspendState) {
                // On resume after a recording, the recording is replayed with interruption when
                // the strategy needs playback. Otherwise the page exits directly, skipping the
                // reference audio and handleResult.
                3f -> if (mStrategy.needPlayBack) SingEngineManager.get()
                        .playWithInterrupt() else exitFragmentDelay()
                1f, 4f -> Player.getInstance().play()
                5f -> wrapNextPage()
                // This finishes the prompt step that was put off when the tone ended during a
                // suspend.
                1.5f -> {
                    inflated?.visibility = GONE
                    initData()
                }
                2f -> action()
            }
        }
    }
}
