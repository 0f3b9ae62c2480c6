/*
 * Contract with one method, reset, which takes no arguments and returns nothing.
 */
package com.telrilio.english.module.listening

interface QuestionControl {
    fun reset()
}
