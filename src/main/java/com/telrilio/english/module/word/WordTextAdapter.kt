/*
 * Wheel adapter that shows Long counts, creating one WordTextViewHolder per position from a fixed
 * layout and handing binding to it.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.ViewGroup
import com.telrilio.english.R
import com.dorlaria.wheelview.adapters.BaseWheelAdapter

class WordTextAdapter(context: Context) : BaseWheelAdapter<Long, WordTextViewHolder>(context) {
    override fun onBindViewHolder(viewHolder: WordTextViewHolder?, position: Int, isCurrent: Boolean) {
        // Null holders are skipped, and the holder is told whether this position is the wheel's
        // current one.
        viewHolder?.bind(getItem(position), position, isCurrent)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, position: Int): WordTextViewHolder {
        return WordTextViewHolder(R.layout.item_wheelview_word_num, parent)
    }
}
