/*
 * Shows vocabulary entries in a RecyclerView list. Each row is a NewWordsViewHolder built from the
 * item_newwords_book layout.
 */
package com.telrilio.english.module

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.melmemex.widget.BaseRecyclerAdapter

class NewWordsBookAdapter:BaseRecyclerAdapter<VocabularyEntity,NewWordsViewHolder>(){
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): NewWordsViewHolder {
        return NewWordsViewHolder(R.layout.item_newwords_book,parent)
    }
}
