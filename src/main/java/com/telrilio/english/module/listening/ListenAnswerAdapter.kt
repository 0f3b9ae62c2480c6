/*
 * Inflates one tag view per answer for a FlowLayout, showing the answer text and disabling the tag
 * by word state.
 */
package com.telrilio.english.module.listening

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class ListenAnswerAdapter : TagAdapter<Answer>() {
    override fun getView(parent: FlowLayout, position: Int, answer: Answer): View {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.item_listen_fill_blank_answer, parent, false)
        val tv_word = rootView.findViewById<TextView>(R.id.tv_word)
        tv_word.text = answer.text
        // word state 4 marks an answer that can no longer be picked
        val isEnabled = answer.wordState != 4
        // Both views are disabled together so that enabled-state styling and clicks on either view
        // follow the same word state.
        tv_word.isEnabled = isEnabled
        rootView.isEnabled = isEnabled
        return rootView
    }

}
