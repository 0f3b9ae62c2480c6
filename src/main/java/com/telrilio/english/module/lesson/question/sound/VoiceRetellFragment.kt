/*
 * Runs one picture-retell lesson page: an optional spoken prompt, then the cover image zooms in.
 * Next, the question audio plays in audio_player, audio_recorder records the learner and the score
 * is shown. Summary audio then plays, and the page either retries from action or exits. Each stage
 * writes a numeric marker into mSuspendState. When mProcessSuspend is set, onLessonSuspendEvent
 * reads that marker to pause the matching player or recorder; when it clears, the same marker
 * restarts that stage. Most callbacks also check mProcessSuspend and stop short, leaving the
 * resume branch to carry on.
 */
package com.telrilio.english.module.lesson.question.sound

import android.os.Bundle
import android.text.SpannableString
import android.view.View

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
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.startAlphainAnima
import com.telrilio.english.utils.startZoominAnima
import com.telrilio.english.widget.NormalAudioPlayerView
import com.jiongbull.jlog.JLog
import kotlinx.android.synthetic.main.fragment_voice_retell.*

/**
 *  看图复述
 *  图片 -> 音频播放 ->  录音 -> 语音评测  -> 播放语音 -> 下一轮
 */

class VoiceRetellFragment : BaseCloudFragment() {
    // Prompt overlay inflated from viewStub. A ViewStub can be inflated only once, so initLogic
    // must not run twice with needPrePrompt set.
    var inflated: View? = null

    //暂停状态
    var mSuspendState = 0F

    companion object {
        /**
         * Stores both bundles as fragment arguments under fixed keys, the standard Android way, so
         * they survive re-creation of the fragment.
         */
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): VoiceRetellFragment {
            val fragment = VoiceRetellFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
            bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initLogic() {
        // With a pre-prompt, tone 14 plays over the inflated overlay before the picture; otherwise
        // the picture loads at once.
        if(mLessonExtroBundle.needPrePrompt) {
            inflated = viewStub.inflate()
            inflated?.visibility = View.VISIBLE
            WarnToneManager.play(14, object : IWarningStateListenerAdapter() {
                override fun onStart(audio: Audio?) {
                    mSuspendState = 1F
                    // A suspend that is already set when the tone starts pauses the shared Player
                    // at once; state 1 lets resume call play again.
                    if (mProcessSuspend) {
                        Player.getInstance().pause()
                    }
                }

                override fun onCompleted(audio: Audio?) {
                    mSuspendState = 2F
                    // When suspended, the page parks at state 2, and the resume branch hides the
                    // overlay and calls loadPic instead.
                    if (mProcessSuspend) {
                        return
                    }
                    inflated?.visibility = View.GONE

                    loadPic()
                }
            })
        } else {
            loadPic()
        }
    }

    fun loadPic() {
        // State 2.5 covers the image load and zoom: suspending here cancels audio_player, and
        // resuming calls playOrigin.
        mSuspendState = 2.5F

        //计算宽度 为屏幕宽度 - 2 * 36 dp
        iv_cover.layoutParams = iv_cover.layoutParams.apply {
            // Example: on a 1080 px screen where 36 dp is 108 px, the width is 864 and the height
            // 576, a 3:2 box.
            width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36f) * 2
            height = width * 2 / 3
        }

        iv_cover.loadRoundImg(getFilePath(mLessonPagePacket.question?.image_path?.getOrNull(0).orEmpty()))
        iv_cover.startZoominAnima(object: IAnimaListenerAdapter() {
            override fun onAnimationEnd() {
                // action runs even when suspended, but playOrigin then returns early and resume
                // from 2.5 restarts it.
                action()
            }
        })
    }

    override fun action() {
        // A visible score means this is a retry, so the score fades out before state 7 and the
        // question audio. The null check covers a view that is already gone.
        if (tv_score != null && tv_score.visibility == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                .duration(500)
                .repeat(0)
                .onEnd {
                    //隐藏结果
                    tv_score?.visibility = View.INVISIBLE
                    mSuspendState = 7F
                    playOrigin()
                }.playOn(tv_score)

            // Resets the result text to the plain question at once, while the fade is still
            // running.
            tv_result.text = mLessonPagePacket.question?.question
        } else {
            playOrigin()
        }
    }

    fun playOrigin() {
        if(mProcessSuspend) {
            return
        }

        rope = YoYo.with(Techniques.ZoomIn)
            .duration(500)
            .repeat(0)
            .onStart {
                audio_player.visibility = View.VISIBLE
            }
            .onEnd {
                // The check is repeated because the 500 ms zoom may end after a suspend; resume
                // from state 2.5 or 7 replays this whole step.
                if(mProcessSuspend) {
                    return@onEnd
                }

                audio_player?.setData(getFilePath(mLessonPagePacket.question?.audio_path?.getOrNull(0).orEmpty()),
                    object : NormalAudioPlayerView.AudioPlayerViewListener {
                        override fun onStart(url: String) {
                            mSuspendState = 3F
                        }

                        override fun onFinish(url: String) {
                            // State 4 is set before the suspend check, so a resume starts
                            // recording afresh with the same question text and text_type.
                            mSuspendState = 4F
                            if(mProcessSuspend) {
                                return
                            }

                            audio_recorder?.startRecord(mLessonPagePacket.question?.question.orEmpty(), mLessonPagePacket.question?.text_type)
                        }
                    })
            }.playOn(audio_player)
    }

    // States compare as exact floats: 1 tone, 2 tone done, 2.5 image, 3 question audio, 4
    // recording, 5 recorded, 6 summary audio, 7 retry pending, 8 leaving. States 0 and 6.5 match
    // no branch, so events in them do nothing.
    override fun onLessonSuspendEvent() {
        JLog.d("onLessonSuspendEvent   suspend = $mProcessSuspend  mSuspendState = $mSuspendState")

        if (mProcessSuspend) {
            when (mSuspendState) {
                //正在播放提醒
                1F -> {
                    Player.getInstance().pause()
                }
                //正在加载图片或者等待图片加载完成
                2.5F -> {
                    audio_player.cancel()
                }
                //正在播放音频
                3F -> {
                    audio_player.pause()
                }
                //正在录音
                4F -> {
                    // Recording is cancelled, not paused, so resume restarts it from the
                    // beginning.
                    audio_recorder.cancel()
                }
                //停止录音
                5F -> {
                    SingEngineManager.get().stopPlayBack()
                }
                6F -> {
                    Player.getInstance().pause()
                }
            }
        } else {
            when (mSuspendState) {
                //正在播放提醒
                1F -> {
                    Player.getInstance().play()
                }
                2F -> {
                    inflated?.visibility = View.GONE

                    loadPic()
                }
                //正在加载图片或者等待图片加载完成
                2.5F -> {
                    playOrigin()
                }
                //正在播放音频
                3F -> {
                    audio_player.resume()
                }
                //正在录音
                4F -> {
                    audio_recorder.startRecord(mLessonPagePacket.question?.question.orEmpty(), mLessonPagePacket.question?.text_type)
                }
                //停止
                5F -> {
                    // After a recording stops, resume replays it when the strategy asks for
                    // playback; otherwise it leaves the page.
                    if (mStrategy.needPlayBack) {
                        SingEngineManager.get().playWithInterrupt()
                    } else {
                        exitFragmentDelay()
                    }
                }
                6F -> {
                    Player.getInstance().play()
                }
                7F -> {
                 action()
                }
                8F -> {
                    wrapNextPage()
                }
            }
        }
    }

    override fun onSoundResult(spannableString: SpannableString, resultModel: BaseResultModel) {
        // The result and its text type are saved on the packet whether or not the score is shown.
        // The text type falls back to 0 when the question has none.
        mLessonPagePacket.voiceResult = resultModel
        mLessonPagePacket.voiceResultType = mLessonPagePacket.question?.text_type ?: 0

        if (mStrategy.needNotifyResult) {
            // Text type 2 colours the whole question by score instead of using the engine's
            // spannable.
            if(mLessonPagePacket.question?.text_type == 2) {
                val str = VoiceSpannableString(context, mLessonPagePacket.question?.question.toString())
                str.textColor(parseScoreToColor(resultModel.score))
                tv_result.text = str
            } else {
                tv_result.text = spannableString
            }

            // Shows the truncated score but judges on the raw value: 74.9 shows 74 and counts as
            // wrong, while 75.0 shows 75 and is correct.
            tv_score.text = resultModel.score.toInt().toString()


            val technique:Techniques
            if (resultModel.score >= 75) {
                tv_score.background = ContextCompat.getDrawable(context, R.drawable.bg_voice_score_correct)
                technique = Techniques.DropOut
                tv_result.startAlphainAnima()
            } else {
                technique = Techniques.Shake
                tv_score.background = ContextCompat.getDrawable(context, R.drawable.bg_voice_score_wrong)

                // On a wrong answer, the answer text is revealed only when no retry chance is
                // left.
                if(!mStrategy.checkAnyChance()) {
                    tv_result.startAlphainAnima()
                }
            }

            YoYo.with(technique)
                .duration(500)
                .repeat(0)
                .onStart {
                    tv_score.visibility = View.VISIBLE
                }
                .playOn(tv_score)
        }
    }

    override fun onRecordBegin() {
        mSuspendState = 4F
    }

    override fun onRecordStop() {
        // State 5 routes suspend to stopping playback, and resume to replay or exit.
        mSuspendState = 5F
    }

    override fun onPlayBack() {
        // Playback that starts while suspended is stopped at once.
        if(mProcessSuspend) {
            SingEngineManager.get().stopPlayBack()
        }
    }

    override fun onRecordPlayOver() {
        //播放tips
        run {
            // Builds the playlist with one Audio per summary_path entry; with no summary paths,
            // the list is empty.
            Player.getInstance().setPlayList(arrayListOf<Audio>().apply {
                mLessonPagePacket.question?.summary_path?.forEach {
                    addAll(arrayListOf(Audio.fromFile(getFilePath(it))))
                }
            })

            // The callback is set on the shared Player singleton; states 6 and 6.5 mark the
            // summary audio and its end.
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onPlayStart(index: Int, audio: Audio?) {
                    mSuspendState = 6F
                    if (mProcessSuspend) {
                        Player.getInstance().pause()
                    }
                }

                override fun onComplete() {
                    mSuspendState = 6.5F
                    // A correct answer moves on. A wrong one retries through tone 3 and action
                    // only while checkAnyChance allows, and otherwise moves on.
                    if (mLessonPagePacket.isCorrect()) {
                        wrapNextPage()
                    } else {
                        if(mStrategy.checkAnyChance()) {
                            WarnToneManager.play(3, object: IWarningStateListenerAdapter() {
                                override fun onCompleted(audio: Audio?) {
                                    mSuspendState = 7F
                                    action()
                                }
                            })
                        } else {
                            wrapNextPage()
                        }
                    }
                }
            })

            Player.getInstance().play()
        }
    }

    fun wrapNextPage() {
        // State 8 is set first, so a suspended page can still finish: resume calls wrapNextPage
        // again.
        mSuspendState = 8F
        if(mProcessSuspend) {
            return
        }

        exitFragmentDelay()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_voice_retell
    }
}
