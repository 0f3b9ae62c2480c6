/*
 * Supplies FlowLayout tag views for a list of strings, inflating item_listen_word for each entry
 * and colouring the entry that matches word with a distinct colour.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class WordTagAdapter(val context: Context,
                     val word: String? = null) : TagAdapter<String>() {
    override fun getView(parent: FlowLayout, position: Int, item: String): View {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_listen_word, parent, false)
        val tvWord: TextView = view.findViewById(R.id.tv_word)

        // The match ignores case, so word "Apple" highlights item "apple"; a null word matches no
        // item.
        if (item.equals(word, true)) {
            tvWord.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
        } else {
            tvWord.setTextColor(ContextCompat.getColor(context, R.color.text_normal_listening))
        }
        tvWord.text = item
        return view
    }
}
