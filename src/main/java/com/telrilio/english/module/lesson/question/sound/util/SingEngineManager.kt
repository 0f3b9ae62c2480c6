/*
 * Wraps one SingEngine in a process-wide singleton that records, evaluates and plays back speech,
 * and passes every engine callback to all registered SingEngineLifecycles. init must run before
 * startRecord, stopRecord and the playback calls, which do nothing while the engine is null,
 * including after release. startRecord remembers the reference text and the target type. onResult
 * forwards that type, and parseResult falls back to that text.
 */
package com.telrilio.english.module.lesson.question.sound.util

import android.content.Context
import android.text.SpannableString
import com.telrilio.english.module.lesson.question.sound.SingEngineLifecycles
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.question.sound.parseScoreToColor
import com.xs.SingEngine
import org.json.JSONObject

/**
 * 先声评测引擎的封装：录音、评测、回放，结果分发给所有监听者
 */
class SingEngineManager private constructor() : SingEngine.ResultListener {

    companion object {
        private val instance = SingEngineManager()

        @JvmStatic
        fun get() = instance
    }

    private var mContext: Context? = null
    private var mEngine: SingEngine? = null
    private val mListeners = mutableListOf<SingEngineLifecycles>()
    private var mCurrentText = ""
    private var mEvalType: Int? = 1

    /** 最后一次录音文件 */
    val recordPath: String
        get() = mEngine?.wavPath ?: ""

    fun init(context: Context) {
        // Keeps the application context when there is one, otherwise the given context. The engine
        // is built from the given context only on the first init.
        mContext = context.applicationContext ?: context
        // Later init calls reuse the existing engine, so its listener is set only once.
        if (mEngine == null) {
            mEngine = SingEngine.newInstance(context).apply { setListener(this@SingEngineManager) }
        }
    }

    fun release() {
        mEngine?.delete()
        mEngine = null
    }

    fun addOnResultListener(listener: SingEngineLifecycles) {
        // Adding the same listener twice is ignored, so it never receives a callback twice.
        if (!mListeners.contains(listener)) mListeners.add(listener)
    }

    fun removeOnResultListener(listener: SingEngineLifecycles) {
        mListeners.remove(listener)
    }

    /**
     * @param evalTargetType EvalTargetType 1 句子 2 字母 3 单词
     */
    fun startRecord(text: String, evalTargetType: Int? = 1) {
        mCurrentText = text
        mEvalType = evalTargetType
        // Type 3 scores a word and type 2 a letter; null or any other value scores a sentence.
        val coreType = when (evalTargetType) {
            3 -> "en.word.score"
            2 -> "en.alpha.score"
            else -> "en.sent.score"
        }
        mEngine?.apply {
            setStartCfg(JSONObject().put("coreType", coreType).put("refText", text))
            start()
        }
    }

    fun stopRecord() {
        mEngine?.stop()
    }

    fun cancel() {
        mEngine?.cancel()
    }

    fun playBack() {
        mEngine?.playback()
    }

    /** 打断正在播放的录音，从头回放 */
    fun playWithInterrupt() {
        mEngine?.stopPlayback()
        mEngine?.playback()
    }

    fun stopPlayBack() {
        mEngine?.stopPlayback()
    }

    /**
     * 解析评测结果：总分、每个词的得分、发音、流利度，以及按得分着色的原文
     */
    fun parseResult(json: JSONObject, evalType: Int?): Pair<SpannableString, BaseResultModel> {
        // Missing parts of the JSON give zero scores instead of throwing. With no result object,
        // the score is 0 and there are no details.
        val result = json.optJSONObject("result") ?: JSONObject()
        // Prefers the refText found in the result JSON and falls back to the text given to
        // startRecord.
        val origin = json.optString("refText", mCurrentText)
        val model = BaseResultModel(
                origin,
                result.optDouble("overall", 0.0),
                pronounce = result.optDouble("accuracy", 0.0),
                fluency = result.optJSONObject("fluency")?.optDouble("overall", 0.0) ?: 0.0
        )
        val spannable = VoiceSpannableString(mContext, origin)
        val details = result.optJSONArray("details")
        var nextIndex = 0
        for (i in 0 until (details?.length() ?: 0)) {
            val detail = details!!.getJSONObject(i)
            val char = detail.optString("char")
            // A detail without its own score takes the overall score.
            val score = detail.optDouble("score", model.score)
            model.scores.add(BaseResultModel.SingleResultModel(char, score))
            val start = origin.indexOf(char, nextIndex)
            // A word that is not found, or is empty, leaves nextIndex unchanged and gets no color,
            // but its score is still recorded.
            if (start >= 0 && char.isNotEmpty()) {
                spannable.first(char, start).textColor(parseScoreToColor(score))
                nextIndex = start + char.length
            }
        }
        // With no word details, or for letter evaluation, one more span in the overall score's
        // color covers the whole text.
        if (details == null || details.length() == 0 || evalType == 2) {
            spannable.all(origin).textColor(parseScoreToColor(model.score))
        }
        return Pair(spannable, model)
    }

    private fun dispatch(action: (SingEngineLifecycles) -> Unit) {
        // Iterates over a copy, so a listener may add or remove listeners during its own callback.
        mListeners.toList().forEach(action)
    }

    override fun onBegin() = dispatch { it.onRecordBegin() }

    override fun onRecordStop() = dispatch { it.onRecordStop() }

    /**
     * Each result carries the target type set by the latest startRecord.
     */
    override fun onResult(result: JSONObject) = dispatch { it.onResult(result, mEvalType) }

    /**
     * Every engine end, whatever its code, reaches the listeners as onCancel.
     */
    override fun onEnd(code: Int, msg: String?) = dispatch { it.onCancel() }

    override fun onPlayCompeleted() = dispatch { it.onRecordPlayOver() }
}
