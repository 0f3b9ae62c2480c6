/*
 * Start and completion callbacks, each given an Audio that may be null.
 */
package com.telrilio.english.utils

import com.telrilio.english.player.Audio

interface IWarningStateListener {
    fun onStart(audio: Audio?)
    fun onCompleted(audio: Audio?)
}
