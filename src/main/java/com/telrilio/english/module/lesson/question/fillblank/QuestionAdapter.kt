/*
 * Renders a fill-blank question sentence as a flow of word chips and styles each chip by its
 * wordState.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Word
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class QuestionAdapter() : TagAdapter<Word>() {

    override fun getView(parent: FlowLayout, position: Int, word: Word): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fill_blank_word, parent, false)
        val tvWord = view.findViewById<TextView>(R.id.tv_word)
        // State 1 is the blank: it shows no text on the empty background. States 2, 3 and 4 show
        // the word on the right, error or answer background, so state 3 gives the word over
        // bg_fill_blank_error. Any other state shows the word with no background.
        if (word.wordState == 1) {
            tvWord.text = null
        } else {
            tvWord.text = word.text
        }
        when (word.wordState) {
            1 -> ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(parent.context, R.drawable.bg_fill_blank_empty))
            2 -> ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(parent.context, R.drawable.bg_fill_blank_right))
            3 -> ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(parent.context, R.drawable.bg_fill_blank_error))
            4 -> ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(parent.context, R.drawable.bg_fill_blank_answer))
            else ->  ViewCompat.setBackground(tvWord, null)
        }
        return view
    }
}
