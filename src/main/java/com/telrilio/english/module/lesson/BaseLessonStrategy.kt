/*
 * Holds the per-page settings for a lesson: whether to send result and coin messages, whether to
 * count down and for how long, whether to play back audio, and how many answer attempts are left.
 * Each nested subclass overrides some of these defaults for one kind of lesson. Callers keep the
 * answer count current by calling decreaseChance after an attempt, then use checkAnyChance to
 * decide whether another try is allowed.
 */
package com.telrilio.english.module.lesson

import com.telrilio.english.module.lesson.bean.LessonPagePacket

open class  BaseLessonStrategy {
    /**
     * 答案出发成功需要发送消息(影响IM)
     */
    open var needNotifyResult: Boolean = true
    /**
     * 答对是否需要更新课程币数(影响IM)
     */
    open var needNotifyCoin: Boolean = true
    /**
     * 是否需要页面上开启倒计时
     */
    open var needCountDown: Boolean = false
    /**
     * 本页是否需要播放背景音乐录音
     */
    open var needPlayBack: Boolean = true
    /**
     * 本次课程需要的倒计时时间
     */
    open var countdownTime: Int = 0


    /**
     * 本次课程剩余尝试次数
     */
    open var answerTimes: Int = 2

    /**
     * There is no lower bound, so calling this again after answerTimes reaches 0 makes the count
     * negative.
     */
    fun decreaseChance() {
        answerTimes--
    }

    /**
     * This compares against the literal 2, not against the subclass's starting value. With the
     * base default of 2, it stays true until the first decreaseChance call.
     */
    fun isFirstAnswer(): Boolean {
        return answerTimes == 2
    }

    fun checkAnyChance(): Boolean {
        return answerTimes > 0
    }

    /**
     * Turns a difficulty level into seconds, 10 more for each level from 1 to 5. For example,
     * level 3 gives 40. Any other level, such as 0 or 9, falls through to 75.
     */
    fun parseCountDownTimeByLevel(level: Int): Int {
        return when (level) {
            1 -> {
                20
            }
            2 -> {
                30
            }
            3 -> {
                40
            }
            4 -> {
                50
            }
            5 -> {
                60
            }
            else -> {
                75
            }
        }
    }

    /**
     * 对话课程
     */
    class DialogueLessonStrategy : BaseLessonStrategy() {
        override var needNotifyCoin: Boolean = false
        override var needNotifyResult: Boolean = false
        override var needCountDown: Boolean = true
        override var needPlayBack: Boolean = false
        override var countdownTime: Int = 20
        override var answerTimes: Int = 1
    }

    /**
     * 语音课程
     */
    class VoiceLessonStrategy : BaseLessonStrategy() {
        /**
         * This matches the base default of 0, so voice lessons do not count down; they allow three
         * attempts.
         */
        override var countdownTime: Int = 0
        override var answerTimes: Int = 3
    }

    class StatementLessonStrategy : BaseLessonStrategy() {
        override var answerTimes: Int = 1
    }

    /**
     * 考试
     */
    class ExamLessonStrategy(lessonPagePacket: LessonPagePacket) : BaseLessonStrategy() {
        /**
         * The countdown time is computed once, at construction, from the packet's level. Changing
         * the level afterwards does not update it.
         */
        override var countdownTime: Int = parseCountDownTimeByLevel(lessonPagePacket.level)
        override var needCountDown: Boolean = true
        override var needPlayBack: Boolean = false
        override var needNotifyResult: Boolean = false
        override var needNotifyCoin: Boolean = false
        override var answerTimes: Int = 1
    }

    /**
     * 游戏
     */
    class GameingLessonStrategy(lessonPagePacket: LessonPagePacket) : BaseLessonStrategy() {
        override var countdownTime: Int = parseCountDownTimeByLevel(lessonPagePacket.level)
        override var needCountDown: Boolean = true
        override var needPlayBack: Boolean = false
        override var answerTimes: Int = 1
    }

    /**
     * 拼写填空普通课
     */
    open class SpellFillBlankStrategy(lessonPagePacket: LessonPagePacket) : BaseLessonStrategy() {
        override var countdownTime: Int = parseCountDownTimeByLevel(lessonPagePacket.level)
        override var needPlayBack: Boolean = false
        override var answerTimes: Int = 1
        override var needCountDown: Boolean = false
    }

    /**
     * 拼写填空游戏课
     */
    class SpellFillBlankGameStrategy(lessonPagePacket: LessonPagePacket) : SpellFillBlankStrategy(
            lessonPagePacket) {
        override var needCountDown: Boolean = true
    }
}
