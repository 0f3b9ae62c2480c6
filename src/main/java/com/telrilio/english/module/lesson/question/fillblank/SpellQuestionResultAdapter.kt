/*
 * Renders each word of a spelled sentence as a FlowLayout tag. A blank word (wordState 1) compares
 * the learner's text with the right text and gets a right or error background. Every other word
 * shows its text unchanged.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Word
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * 听写结果：空（状态 1）显示你填的词，对的绿色，错的红色并附上正确答案；其余词原样显示
 */
class SpellQuestionResultAdapter(val context: Context) : TagAdapter<Word>() {

    override fun getView(parent: FlowLayout, position: Int, word: Word): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fill_blank_word, parent, false)
        val tvWord = view.findViewById<TextView>(R.id.tv_word)
        if (word.wordState == 1) {
            // An answer is right when both texts are equal after trimming, ignoring case; for
            // example, " Apple" matches "apple". A null answer is wrong unless the right text is
            // null as well.
            val right = word.yourText?.trim().equals(word.text?.trim(), true)
            // A wrong answer is shown as yourText(text), for example "aple(apple)". A missing
            // answer is shown as just "(apple)".
            tvWord.text = if (right) word.yourText else "${word.yourText ?: ""}(${word.text})"
            ViewCompat.setBackground(tvWord, ContextCompat.getDrawable(context,
                    if (right) R.drawable.bg_fill_blank_right else R.drawable.bg_fill_blank_error))
        } else {
            tvWord.text = word.text
        }
        return view
    }
}
