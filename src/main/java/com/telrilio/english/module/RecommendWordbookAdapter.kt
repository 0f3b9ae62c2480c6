/*
 * Supplies recommended wordbook rows: every holder it creates is a `RecommendWordbookViewHolder`
 * on `item_recommend_wordbook`, whatever the `viewType`.
 */
package com.telrilio.english.module

import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.word.bean.WordbookEntity
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 推荐词单 Adapter
 */
class RecommendWordbookAdapter : BaseRecyclerAdapter<WordbookEntity,RecommendWordbookViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RecommendWordbookViewHolder {
        return RecommendWordbookViewHolder(R.layout.item_recommend_wordbook,parent)
    }
}
