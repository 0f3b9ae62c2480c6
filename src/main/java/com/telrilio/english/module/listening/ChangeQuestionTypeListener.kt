/*
 * Callbacks for moving to the next or previous question page.
 */
package com.telrilio.english.module.listening

interface ChangeQuestionTypeListener {
    fun onPageNext(changeNextPart: Boolean = false, byUser: Boolean = false)
    fun onPagePrevious(byUser: Boolean = false)
}
