/*
 * Callback contract for a bottom-button click; its one method takes no arguments.
 */
package com.telrilio.english.module.listening

interface OnClickButtonListener {
    fun onClickBottomButton()
}
