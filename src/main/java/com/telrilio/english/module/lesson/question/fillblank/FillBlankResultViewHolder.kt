/*
 * Shows the words of one SpellFillBlankQuestion in a tag flow layout. Each holder creates its own
 * SpellQuestionResultAdapter once in init and refills it on every bind.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.SpellFillBlankQuestion
import com.melmemex.widget.BaseViewHolder
import com.zhy.view.flowlayout.TagFlowLayout

class FillBlankResultViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<SpellFillBlankQuestion>(resId, parent) {

    lateinit var flowLayout: TagFlowLayout

    lateinit var spellQuestionAdapter: SpellQuestionResultAdapter

    override fun init(context: Context?) {
        super.init(context)
        flowLayout = itemView.findViewById(R.id.flowLayout)
        spellQuestionAdapter = SpellQuestionResultAdapter(getContext())
    }

    override fun bind(item: SpellFillBlankQuestion?, position: Int) {
        super.bind(item, position)

        spellQuestionAdapter.setData(item?.wordList)
        // Assigning the adapter again after setData makes the flow layout rebuild its tags from
        // the new word list.
        flowLayout.adapter = spellQuestionAdapter
    }

}
