/*
 * Supplies the class ranking list with view holders; every row, whatever its view type, is a
 * ClassRankViewHolder inflated from the item_study_rank layout.
 */
package com.telrilio.english.module.study

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.RankInfo
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * @Package:        com.telrilio.english.module.study
 * @Description:    排行榜--班级排名--适配器
 */
class ClassRankAdapter : BaseRecyclerAdapter<RankInfo, ClassRankViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): ClassRankViewHolder {
        return ClassRankViewHolder(R.layout.item_study_rank, parent)
    }
}
