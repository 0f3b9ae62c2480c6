/*
 * Shows a list of Long values in a wheel view, with one row layout per item and binding handed to
 * WordDaysViewHolder.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.ViewGroup

import com.telrilio.english.R
import com.dorlaria.wheelview.adapters.BaseWheelAdapter

class WordDaysAdapter(context: Context) : BaseWheelAdapter<Long, WordDaysViewHolder>(context) {
    override fun onBindViewHolder(viewHolder: WordDaysViewHolder?, position: Int, isCurrent: Boolean) {
        // A null holder is skipped, so nothing is bound for that position.
        viewHolder?.bind(getItem(position), position, isCurrent)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, position: Int): WordDaysViewHolder {
        return WordDaysViewHolder(R.layout.item_wheelview_word_days, parent)
    }
}
