/*
 * Adapts Answer options into OptionViewHolder rows. Each bind passes the item, rightAnswer,
 * yourAnswer and the fixed wordPageType, so a change to either answer only takes effect on rows
 * when they are rebound, for example after a notify call.
 */
package com.telrilio.english.module.listening

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.widget.BaseRecyclerAdapter

class OptionAdapter(val wordPageType: Int? = null) : BaseRecyclerAdapter<Answer, OptionViewHolder>() {
    var rightAnswer: Answer? = null
    var yourAnswer: Answer? = null
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): OptionViewHolder {
        return OptionViewHolder(R.layout.layout_option_learn_word, parent)
    }

    override fun onViewHolderBind(holder: OptionViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, rightAnswer, yourAnswer, wordPageType)
    }
}
