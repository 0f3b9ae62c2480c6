/*
 * Recycler adapter for RankInfo rows whose row layout depends on the scene: scenes 1 and 2 use the
 * plain rank row and scene 3 the school row. Binding hands each holder its item, position and the
 * adapter's rank type.
 */
package com.telrilio.english.module.study

import android.view.View
import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.RankInfo
import com.melmemex.widget.BaseRecyclerAdapter

class RankAdapter(val rankScene: Int, val rankType: RankType) : BaseRecyclerAdapter<RankInfo, BaseRankViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): BaseRankViewHolder {
        when(rankScene) {
            1, 2->return RankViewHolder(R.layout.item_rank, parent)
            3->return SchoolRankViewHolder(R.layout.item_school_rank, parent)
        }
        // Any other scene falls back to a holder around an empty View.
        return BaseRankViewHolder(View(context))
    }

    override fun onViewHolderBind(holder: BaseRankViewHolder?, position: Int) {
        // A null holder is skipped.
        holder?.bind(getItem(position), position, rankType)
    }

}
