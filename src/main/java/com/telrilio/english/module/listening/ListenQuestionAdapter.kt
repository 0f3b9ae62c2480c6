/*
 * Renders each Word of a fill-blank sentence as a tag in a FlowLayout, with the word's wordState
 * deciding width, text, colour and underline. Colours and the blank width are resolved once, when
 * the adapter is built. Every getView call inflates a fresh item view, so no state carries over
 * from an earlier word.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Word
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class ListenQuestionAdapter(val context: Context) : TagAdapter<Word>() {
    val fill_blank_height = context.resources.getDimension(R.dimen.fill_blank_height).toInt()
    val choiceTextColor: Int = ContextCompat.getColor(context, R.color.text_listening_choice)
    val rightTextColor: Int = ContextCompat.getColor(context, R.color.text_listening_right)
    val errorTextColor: Int = ContextCompat.getColor(context, R.color.text_listening_error)
    val normalTextColor: Int = ContextCompat.getColor(context, R.color.text_second)

    override fun getView(parent: FlowLayout, position: Int, word: Word): View {
        val fillView = LayoutInflater.from(parent.context).inflate(R.layout.item_listen_fill_blank_word, parent, false)
        val wordName = fillView.findViewById<TextView>(R.id.tv_word)
        val lineView = fillView.findViewById<View>(R.id.underline)
        val lp =wordName.layoutParams as RelativeLayout.LayoutParams
        // State 1 is an empty blank whose fixed width comes from the fill_blank_height dimension;
        // every other state sizes to its text.
        if (word.wordState == 1) {
            lp.width = fill_blank_height
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        wordName.layoutParams = lp
        // States outside 1 to 5 keep the inflated layout's default text and underline.
        when (word.wordState) {
            1 -> {

                wordName.text = null
                lineView.visibility = View.VISIBLE
            }
            2 -> {
                wordName.text = word.text
                lineView.visibility = View.VISIBLE
                wordName.setTextColor(rightTextColor)
            }
            // The inline HTML colours decide the look here: the entered text is struck through in
            // one colour, followed by the correct text in another. A null yourText leaves only the
            // correct text. All of the text sits inside font tags, so the errorTextColor set above
            // is overridden.
            3 -> {
                lineView.visibility = View.VISIBLE
                wordName.setTextColor(errorTextColor)
                wordName.text = HtmlCompat.fromHtml("<font color='#FF463B'><s>${word.yourText
                        ?: ""}</s> </font><font color='#0ABB08'>${word.text}</font>", 0)

            }
            4 -> {
                wordName.text = word.yourText
                lineView.visibility = View.VISIBLE
                wordName.setTextColor(choiceTextColor)

            }
            5 -> {
                wordName.text = word.text
                // INVISIBLE rather than GONE hides the underline but keeps its space in the
                // layout.
                lineView.visibility = View.INVISIBLE
                wordName.setTextColor(normalTextColor)
            }

        }
        return fillView
    }

}
