/*
 * Renders a spelling fill-blank sentence as a flow of words in which the blanks are typed in. Each
 * chip view reports every edit of its field to textChangedListener, together with the chip's
 * position.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Word
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.switchVisible
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SpellQuestionAdapter(val context: Context) : TagAdapter<Word>() {

    /**
     * This is read on each edit, so it can be set after the views are created. While it is null,
     * edits are dropped.
     */
    var textChangedListener: TextChangedListener? = null

    override fun getView(parent: FlowLayout, position: Int, word: Word): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spell_fill_blank_word, parent, false)
        val tvWord = view.findViewById<TextView>(R.id.tv_word)
        val etWord = view.findViewById<EditText>(R.id.et_word)
        val underline = view.findViewById<View>(R.id.underline)

        // getView inflates a new view on each call, so each watcher belongs to one fresh EditText
        // and the captured position stays that chip's index.
        etWord.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                textChangedListener?.onTextChange(s?.toString(),position)
            }

        })

        // State 1 shows an empty edit field with its underline, and state 5 shows the fixed word.
        // Any other state keeps the layout's default visibility.
        when (word.wordState) {
            1 -> {
                switchVisible(tvWord, false)
                switchVisible(etWord, true)
                underline.visibility = View.VISIBLE
            }
            5 -> {
                tvWord.text = word.text
                switchVisible(tvWord, true)
                switchVisible(etWord, false)
            }
        }
        return view
    }

    interface TextChangedListener {
        fun onTextChange(text: String?, position: Int)
    }
}
