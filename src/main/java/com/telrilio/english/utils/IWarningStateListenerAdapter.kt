/*
 * Empty defaults so implementers override only onStart or onCompleted.
 */
package com.telrilio.english.utils

import com.telrilio.english.player.Audio

abstract class IWarningStateListenerAdapter : IWarningStateListener {
    override fun onCompleted(audio: Audio?) {
    }

    override fun onStart(audio: Audio?) {
    }
}
