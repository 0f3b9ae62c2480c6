/*
 * Runs a spoken dialogue exercise in which the question's answers are split alternately between a
 * robot role, whose audio is played, and a learner role, whose text is shown and recorded. An
 * intro picture slides in and out and the two avatars fade in; after that, robotPlay and
 * startRecord take turns, and mCurIndex advances only after a recording stops. Scores from each
 * recording add up in mTotalScore through onSoundResult, and summary shows their average.
 * mSuspendState records the running stage so onLessonSuspendEvent can halt or resume exactly that
 * stage.
 */
package com.telrilio.english.module.lesson.question.sound

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.Utils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonStrategy
import com.telrilio.english.module.lesson.NormalLessonActivity
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.IAnimaListenerAdapter
import com.telrilio.english.utils.startAlphainAnima
import com.telrilio.english.utils.startZoominAnima
import com.jiongbull.jlog.JLog

import kotlinx.android.synthetic.main.fragment_voice_dialogue.*

import tyrantgit.explosionfield.ExplosionField

class VoiceDialogueFragment : BaseCloudFragment() {

    /**
     * Robot lines: the answers at even positions, whose audio_path files are played.
     */
    var mFisrtRoleDatas: MutableList<Answer> = ArrayList()
    /**
     * Learner lines: the answers at odd positions, whose text is shown and passed to the recorder
     * as the reference.
     */
    var mSecondRoleDatas: MutableList<Answer> = ArrayList()
    var mCurIndex = 0
    /**
     * Number of robot lines. Five answers give three rounds but only two learner turns, so the
     * last robot line gets no reply.
     */
    var mRound = 0

    // 0 = intro, 1 = picture entering, 2 = avatars entering, 3 = robot playing, 4 = recording
    var mSuspendState = 0.0f

    override fun initConfig(): BaseLessonStrategy {
        return BaseLessonStrategy.DialogueLessonStrategy()
    }

    /**
     * Exits at once when there is no question or the answer list is empty. A null answerList skips
     * the loop, leaves mRound at 0, and ends in summary with a score of 100.
     */
    override fun initLogic() {

        var i = 0
        if (mLessonPagePacket!!.question != null) {
            if (mLessonPagePacket!!.question!!.answerList?.isEmpty() == true) {
                exitFragmentNow()
                return
            }
            // Even answers belong to the robot, odd answers to the learner
            mLessonPagePacket!!.question!!.answerList?.forEach {
                // For answers A, B, C: A and C go to the robot and B to the learner.
                if (i % 2 == 0) {
                    mFisrtRoleDatas.add(it)
                } else {
                    mSecondRoleDatas.add(it)
                }
                i++
            }
            mRound = mFisrtRoleDatas.size

            prePicEnter()
        } else {
            exitFragmentNow()
        }
    }

    /**
     * The listener is attached after the animation starts. If the lesson is suspended when the
     * entry ends, the chain stops here, and resuming restarts the entry from the beginning.
     */
    fun prePicEnter() {
        val picEntAnima = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.animin_roleplay)
        tv_pic.startAnimation(picEntAnima)
        picEntAnima.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!mProcessSuspend) {
                    prePicOut()
                }
            }

            override fun onAnimationStart(animation: Animation) {
                mSuspendState = 1f
            }

        })
    }

    fun prePicOut() {
        val picOutAnima = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.animout_roleplay)
        // Holds the picture on screen for one second before it slides out.
        picOutAnima.startOffset = 1000
        tv_pic?.apply {
            startAnimation(picOutAnima)
        }

        picOutAnima.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            // Sets state 2 before calling avatarEnter, so a suspension from here on resumes at the
            // avatar entry. avatarEnter checks the suspend flag itself.
            override fun onAnimationEnd(animation: Animation) {
                mSuspendState = 2f
                avatarEnter()
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }

    fun avatarEnter() {
        if (!mProcessSuspend) {
            tv_pic?.visibility = View.GONE

            iv_robot?.apply {
                startAlphainAnima(null)

            }
            iv_imitate?.apply {
                // Only the learner avatar's fade end starts the turns. The robot's fade has no
                // listener.
                startAlphainAnima(object:IAnimaListenerAdapter(){
                    override fun onAnimationEnd() {
                        action()
                    }
                })

            }

        }
    }

    override fun action() {
        if (!mProcessSuspend) {
            robotPlay()
        }
    }

    /**
     * Called on both suspend and resume, and mProcessSuspend tells which. Suspending stops the
     * stage that is running: the picture animation, the avatar fade, robot playback or recording.
     */
    override fun onLessonSuspendEvent() {
        JLog.d("onLessonSuspendEvent   suspend = $mProcessSuspend  mSuspendState = $mSuspendState")
        if (mProcessSuspend) {
            if (mSuspendState == 1f) {
                tv_pic.clearAnimation()
            } else if (mSuspendState == 2f) {
                iv_imitate.clearAnimation()
            } else if (mSuspendState == 3f) {
                Player.getInstance().pause()
            } else if (mSuspendState == 4f) {
                audio_recorder.cancel()
            }
        } else {
            // On resume, stages 0 and 1 restart the picture entry, 2 re-runs the avatar entry, 3
            // resumes the player, and 4 restarts recording of the current learner line.
            if (mSuspendState == 0f || mSuspendState == 1f) {
                prePicEnter()
            } else if (mSuspendState == 2f) {
                avatarEnter()
            } else if (mSuspendState == 3f) {
                Player.getInstance().play()
            } else if (mSuspendState == 4f) {
                // State 4 is already set during the one-second wait after the robot finishes, so
                // the index bound guards a resume that falls in that gap.
                if (mCurIndex < mSecondRoleDatas.size) audio_recorder.startRecord(mSecondRoleDatas[mCurIndex].text)
            }
        }
    }

    /**
     * Plays robot line mCurIndex, or goes to summary once every round has been played.
     */
    fun robotPlay() {
        if (mCurIndex < mRound) {
            iv_robot?.apply {
                toggle(true)
            }
            iv_robot?.apply {
                // Marks the speaker by dimming the other avatar to 0.1 alpha.
                alpha = 1.0f
            }
            iv_imitate?.apply {
                alpha = 0.1f
            }
            // Replaces the player callback on each turn, so only the current turn reacts to
            // playback events.
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onPlayStart(index: Int, audio: Audio?) {
                    mSuspendState = 3f
                    // A suspension that lands as playback starts pauses it at once. Resume then
                    // calls play() for state 3.
                    if (mProcessSuspend) Player.getInstance().pause()
                }

                override fun onComplete() {

                    mSuspendState = 4f
                    iv_robot?.apply {
                        toggle(false)
                    }


                    if (mCurIndex < mSecondRoleDatas.size) {
                        mHandler.postDelayed({
                            startRecord()
                        }, 1000)
                    } else {
                        summary()
                    }
                }
            })
            Player.getInstance()
                    .play(Audio.fromFile(getFilePath(mFisrtRoleDatas[mCurIndex].audio_path)))
        } else {
            summary()
        }
    }


    /**
     * Zooms in the learner's line, swaps the avatar highlight, then starts recording against that
     * text unless suspended. If suspended, a resume in state 4 starts the recording.
     */
    fun startRecord() {
        rope = YoYo.with(Techniques.ZoomIn)
                .duration(500)
                .repeat(0)
                .onStart { animator ->
                    iv_imitate.alpha = 1.0f
                    iv_robot.alpha = 0.1f
                    tv_content.visibility = View.VISIBLE
                    tv_content.text = mSecondRoleDatas[mCurIndex].text
                }
                .onEnd { animator ->
                    if (!mProcessSuspend) {

                        audio_recorder?.apply {
                            startRecord(mSecondRoleDatas[mCurIndex].text)
                        }
                    }
                }.playOn(tv_content)
    }


    /**
     * After a one-second pause, clears mIsOverTime, resets the activity's countdown, zooms the
     * text out, then advances mCurIndex and hands control back to robotPlay.
     */
    fun stopRecordAnim() {
        mHandler.postDelayed({
            mIsOverTime = false
            if (activity != null) {
                (activity as? NormalLessonActivity)?.resetCountDownProgress()
            }
            rope = YoYo.with(Techniques.ZoomOut)
                    .duration(500)
                    .repeat(0)
                    .onEnd { animator ->
                        tv_content?.visibility = View.INVISIBLE
                        mCurIndex++
                        robotPlay()
                    }
                    .playOn(tv_content)
            JLog.w("stopRecordAnim3")
        }, 1000)
    }

    /**
     * The score is the integer average over learner lines. For example, a total of 230 over 3
     * lines gives 76, which is at least 75 and so gets the green background. The score is reported
     * through lessonEvaluat, shown, exploded, and the fragment exits after a delay.
     */
    fun summary() {
        mHandler.postDelayed({
            rope = YoYo.with(Techniques.FadeOut)
                    .duration(500)
                    .repeat(0)
                    .onStart { animator ->
                        val score = if (mSecondRoleDatas.isEmpty()) 100 else mTotalScore / mSecondRoleDatas.size

                        lessonEvaluat(score, 0, 100)

                        if (score >= 75) {
                            tv_score.background = ContextCompat.getDrawable(context!!, R.drawable.bg_oval_score_green)
                        } else {
                            tv_score.background = ContextCompat.getDrawable(context!!, R.drawable.bg_oval_score_red)
                        }
                        tv_score.text = "${score}"
                        tv_score.startZoominAnima(object : IAnimaListenerAdapter() {
                            override fun onAnimationEnd() {
                                mHandler.postDelayed({
                                    mExplosionField = ExplosionField.attach2Window(context)
                                    mExplosionField.explode(tv_score)
                                    exitFragmentDelay()
                                }, 1000)
                            }
                        })
                    }
                    .playOn(layout_avatar)
        }, 1000)
    }


    var mTotalScore = 0


    override fun onSoundResult(spannableString: SpannableString, resultModel: BaseResultModel) {
        // Each result's score is truncated to Int and summed across all turns.
        mTotalScore += resultModel.score.toInt()

    }

    override fun onRecordStop() {
        JLog.w("stopRecordAnim1")
        stopRecordAnim()
    }

    /**
     * Only cancels the sound engine's current evaluation. It neither advances the turn nor changes
     * mSuspendState.
     */
    override fun onTimeOver() {
        JLog.w("stopRecordAnim4")
        SingEngineManager.get().cancel()

    }

    lateinit var mExplosionField : ExplosionField
    override fun getLayoutId(): Int {
        return R.layout.fragment_voice_dialogue
    }

    companion object {

        /**
         * Packs both parcels into the arguments under fixed keys, and these keys must match
         * whatever reads them back.
         */
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): VoiceDialogueFragment {
          var fragment =  VoiceDialogueFragment()
            val b = Bundle()
            b.putParcelable("lesson_page_bundle", lessonPagePacket)
            b.putParcelable("lesson_extra_bundle", lessonExtroBundle)
            fragment.arguments = b

            return fragment

        }



    }


}
