/*
 * Callbacks a lesson page uses to report coin updates, page turns and countdown ticks to its host.
 */
package com.telrilio.english.module.lesson

interface ILessonBridge{

    /**
     * 更新金币
     */
    fun onUpdateExtroInfo(totalCoins:Int,comboSucceed:Int?,canSeeOrigin:Boolean?)

    /**
     *     翻页下一页的时候调用
     */
    fun onPageStart()

    /**
     * 触发翻页,true 表示用户主动翻页
     */
    fun onPageNext(isUserAction: Boolean? = false)

    fun onPagePre()

    /**
     * 倒计时
     */
    fun onCountDown(remainMillis: Long, totalMillis: Long)

}
