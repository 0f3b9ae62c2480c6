/*
 * Empty defaults let callers override only the callback they need.
 */
package com.telrilio.english.utils

abstract class IAnimaListenerAdapter : IAnimaListener {
    override fun onAnimationEnd() {
    }

    override fun onAnimationStart() {
    }
}
