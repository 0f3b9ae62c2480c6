/*
 * Defines callbacks for recording start, stop and playback end, and for evaluation cancel and
 * result. OnSingEngineAdapter implements all of them as no-ops so listeners override only what
 * they need.
 */
package com.telrilio.english.module.lesson.question.sound

import org.json.JSONObject

interface SingEngineLifecycles {
    /**
     * 开始录音
     * */
    fun onRecordBegin()

    /**
     * 录音结束
     * */
    fun onRecordStop()

    /**
     * 录音播放完成
     * */
    fun onRecordPlayOver()

    /**
     * 评测取消
     * */
    fun onCancel()

    /**
     * 评测结果返回
     * @param jsonObject 评测结果
     * @param evalType 当前测试类型
     * */
    fun onResult(jsonObject: JSONObject, evalType: Int? = 1)

    abstract class OnSingEngineAdapter : SingEngineLifecycles  {
        override fun onRecordBegin() {}
        override fun onRecordStop() {}
        override fun onRecordPlayOver() {}
        override fun onCancel() {}
        // The override inherits the interface's default, so callers that omit evalType pass 1.
        override fun onResult(jsonObject: JSONObject, evalType: Int?) {}
    }
}
