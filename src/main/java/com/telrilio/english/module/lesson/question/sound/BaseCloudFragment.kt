/*
 * Base for speech questions. It registers a listener with the SingEngineManager singleton in
 * onCreate and removes it in onDestroy. That listener moves each engine callback onto the UI
 * thread and drops it once the fragment is no longer added. onResult stops the countdown, parses
 * the result, stores the record path and scores page types 6 and 7. It also uses up a chance below
 * 75 and passes the colored text to onSoundResult. After that it either plays the recording back
 * or, except for page type 8, goes straight to onRecordPlayOver.
 */
package com.telrilio.english.module.lesson.question.sound

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.BaseLessonStrategy
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.utils.CountDownHelper
import org.json.JSONObject

/**
 * 语音题（跟读句子、复述、朗读、对话）的基类：接收评测引擎的录音与结果，
 * 计分、扣减机会，并按策略回放录音
 */
abstract class BaseCloudFragment : BaseLessonFragment(), SingEngineLifecycles {
    /**
     * This handler runs work on the main thread, and every pending message on it is removed in
     * onDestroyView.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * An animation handle that is set elsewhere and stopped in onDestroyView.
     */
    var rope: YoYo.YoYoString? = null

    /** 开始录音时先开启倒计时（策略需要时），再交给子类 */
    private val mEngineListener = object : SingEngineLifecycles {
        override fun onRecordBegin() = onUi {
            startCountDown()
            this@BaseCloudFragment.onRecordBegin()
        }

        override fun onRecordStop() = onUi { this@BaseCloudFragment.onRecordStop() }
        override fun onRecordPlayOver() = onUi { this@BaseCloudFragment.onRecordPlayOver() }
        override fun onCancel() = onUi { this@BaseCloudFragment.onCancel() }
        override fun onResult(jsonObject: JSONObject, evalType: Int?) = onUi {
            this@BaseCloudFragment.onResult(jsonObject, evalType)
        }
    }

    private fun onUi(block: () -> Unit) {
        // Hands every engine callback to the UI thread. The isAdded check inside drops callbacks
        // that run after the fragment has been removed.
        activity?.runOnUiThread { if (isAdded) block() }
    }

    /** 子类开始本题的录音流程 */
    abstract fun action()

    /** 评测结果：着色的原文与得分 */
    abstract fun onSoundResult(spannableString: SpannableString, resultModel: BaseResultModel)

    /** 跟读句子得分 80 及以上 */
    open fun onStatementNice() {}

    /** 开始回放录音 */
    open fun onPlayBack() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered in onCreate, so results keep arriving across view recreation
        // until onDestroy removes it.
        SingEngineManager.get().addOnResultListener(mEngineListener)
    }

    /** 普通课的语音题有 3 次机会，游戏和考试沿用各自的策略 */
    override fun initConfig(): BaseLessonStrategy =
            if (mLessonExtroBundle.lessonMode == 1) BaseLessonStrategy.VoiceLessonStrategy()
            else super.initConfig()

    override fun onRecordBegin() {}

    override fun onRecordStop() {}

    override fun onRecordPlayOver() {}

    override fun onCancel() {}

    override fun onResult(jsonObject: JSONObject, evalType: Int?) {
        // 倒计时已结束，本页已经离开
        if (mIsOverTime) return
        if (mStrategy.needCountDown) CountDownHelper.get().stop()
        val (spannable, result) = SingEngineManager.get().parseResult(jsonObject, evalType)
        // The score is truncated, not rounded, so 74.9 becomes 74 and then counts as below 75.
        val score = result.score.toInt()
        mLessonPagePacket.voiceRecordPath = SingEngineManager.get().recordPath
        // 复述、朗读在这里计分；对话在结束时按平均分计分，跟读句子自己记金币
        if (mLessonPagePacket.type == 6 || mLessonPagePacket.type == 7) {
            lessonEvaluat(score)
            if (mStrategy.needNotifyCoin) playCoin()
        }
        // Below 75 costs a chance, which matches the 75 line at which parseScoreToColor switches
        // to its top band.
        if (score < 75) mStrategy.decreaseChance()
        onSoundResult(spannable, result)
        if (mLessonPagePacket.type == 100 && score >= 80) onStatementNice()
        // With playback on, onRecordPlayOver arrives later through the engine's playback-complete
        // callback. With playback off, it is called here directly, except for page type 8.
        if (mStrategy.needPlayBack) {
            SingEngineManager.get().playBack()
            onPlayBack()
        } else if (mLessonPagePacket.type != 8) {
            onRecordPlayOver()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears pending posts so none of them touches a destroyed view.
        mHandler.removeCallbacksAndMessages(null)
        rope?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        SingEngineManager.get().removeOnResultListener(mEngineListener)
    }
}
