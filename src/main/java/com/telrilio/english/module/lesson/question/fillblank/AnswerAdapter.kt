/*
 * Feeds the word chips offered for a fill-blank question into a flow layout. Each Answer gets its
 * own inflated view, with its text on the answer background.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class AnswerAdapter : TagAdapter<Answer>() {


    override fun getView(parent: FlowLayout, position: Int, answer: Answer): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fill_blank_answer, parent, false)
        val tvWord = view.findViewById<TextView>(R.id.tv_word)
        tvWord.text = answer.text
        ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(parent.context, R.drawable.bg_fill_blank_answer))
        // A chip whose wordState is 4 is disabled, and every other state leaves it enabled.
        tvWord.isEnabled = answer.wordState != 4
        return view
    }
}
