/*
 * Defines a top-level View click listener that carries a WordbookInfo and a modify flag.
 */
package com.telrilio.english.module.word

import android.view.View

import com.telrilio.english.module.word.bean.WordbookInfo

class ChangeStudyPlanOnClickListener(val wordBookInfo: WordbookInfo?, val isModify: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
