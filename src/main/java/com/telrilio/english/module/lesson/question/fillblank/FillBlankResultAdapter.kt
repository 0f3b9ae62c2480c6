/*
 * Builds the rows of a spell fill-blank result list. Each SpellFillBlankQuestion gets one
 * FillBlankResultViewHolder inflated from item_spell_fill_blank_result.
 */
package com.telrilio.english.module.lesson.question.fillblank

import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.SpellFillBlankQuestion
import com.melmemex.widget.BaseRecyclerAdapter

class FillBlankResultAdapter : BaseRecyclerAdapter<SpellFillBlankQuestion, FillBlankResultViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): FillBlankResultViewHolder {
         return FillBlankResultViewHolder(R.layout.item_spell_fill_blank_result, parent)
    }
}
