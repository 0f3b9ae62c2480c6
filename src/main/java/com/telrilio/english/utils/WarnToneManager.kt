/*
 * Maps each warning-tone id constant to an MP3 asset name and plays it on the shared Player
 * instance. play(Int) resolves the name and hands it to play2. play2 installs a callback that
 * reports start only for audio whose audioFileType is 2, and reports completion with a null audio
 * once the player finishes.
 */
package com.telrilio.english.utils

import androidx.annotation.IntDef
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import java.io.IOException

object WarnToneManager {

    // 对错
    const val RIGHT = 1
    const val WRONG = 2
    const val TRYAGAIN = 3

    /**
     * play matches ids by value, so every constant must stay distinct; the groups use separate
     * number ranges (1 to 3, 10 to 14, 20, 30 and 31).
     */
    const val TIME_OVER = 20
    const val COIN = 30
    const val REAL_EXAM = 31

    const val RECORD_START = 10
    const val RECORD_STOP = 11
    const val RECORD_NICE = 12
    const val RECORD_PROMPT_READ = 13
    const val RECORD_PROMPT_RETELL = 14

    /**
     * Lets lint reject int arguments to play that are not one of these constants; SOURCE retention
     * keeps the annotation out of the compiled class.
     */
    @IntDef(value = [RIGHT, WRONG, TRYAGAIN,
        TIME_OVER,
        COIN, REAL_EXAM,
        RECORD_NICE, RECORD_START, RECORD_STOP, RECORD_PROMPT_READ, RECORD_PROMPT_RETELL])
    @Retention(AnnotationRetention.SOURCE)
    annotation class WTType


    fun play(@WTType warnToneId: Int, listener: IWarningStateListener? = null) {
        try {
            // Any id not listed falls to the else branch and still goes on to play2.
            val path = when (warnToneId) {
                RIGHT -> {
                    "right.mp3"
                }
                WRONG -> {
                    "wrong.mp3"
                }
                TRYAGAIN -> {
                    "try_again.mp3"
                }
                TIME_OVER -> {
                    "timeover.mp3"
                }
                COIN -> {
                    "coin.mp3"
                }
                REAL_EXAM -> {
                    "realexam_intro.mp3"
                }
                RECORD_START -> {
                    "record_start.mp3"
                }
                RECORD_STOP -> {
                    "record_stop.mp3"
                }
                RECORD_NICE -> {
                    "record_nice.mp3"
                }
                RECORD_PROMPT_READ -> {
                    "warn_read.mp3"
                }
                RECORD_PROMPT_RETELL -> {
                    "warn_retell.mp3"
                }

                else -> ""
            }
            play2(path, listener)
        } catch (e: IOException) {
            // An IOException from loading is rethrown as an unchecked RuntimeException that
            // carries only a fixed message.
            throw RuntimeException("加载失败")
        }
    }

    /**
     * Sets up the same callback as play2, except that completion is reported per item through
     * onPlayEnd with the finished audio, again only for audioFileType 2.
     */
    private fun play(assertName: String, listener: IWarningStateListener? = null) {
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onPlayStart(index: Int, audio: Audio?) {
                if (audio != null && audio.audioFileType == 2) {
                    listener?.onStart(audio)
                }
            }

            override fun onPlayEnd(index: Int, audio: Audio?) {
                if (audio != null && audio.audioFileType == 2) {
                    listener?.onCompleted(audio)
                }
            }
        })
        Player.getInstance().play(Audio.fromAssert(assertName))
    }

    private fun play2(assertName: String, listener: IWarningStateListener? = null) {
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onPlayStart(index: Int, audio: Audio?) {
                if (audio != null && audio.audioFileType == 2) {
                    listener?.onStart(audio)
                }
            }

            // Unlike onPlayStart, completion is not filtered by audioFileType, and the listener
            // receives null instead of the audio.
            override fun onComplete() {
                super.onComplete()
                listener?.onCompleted(null)
            }
        })
        Player.getInstance().play(Audio.fromAssert(assertName))
    }
}
