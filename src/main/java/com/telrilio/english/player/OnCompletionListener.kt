/*
 * Callback interface with one method, onComplete, which takes no arguments and returns nothing.
 */
package com.telrilio.english.player

interface OnCompletionListener {
	fun onComplete()
}
