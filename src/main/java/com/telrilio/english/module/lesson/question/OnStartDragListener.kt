/*
 * Pair of callbacks that signal when a drag begins and when it ends.
 */
package com.telrilio.english.module.lesson.question

interface OnStartDragListener {
    fun onStartDrag()
    fun onEndDrag()
}
