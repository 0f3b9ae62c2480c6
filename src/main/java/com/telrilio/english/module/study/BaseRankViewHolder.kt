/*
 * Base holder for rank list rows, built from a view or from a layout id and parent.
 */
package com.telrilio.english.module.study

import android.view.View
import android.view.ViewGroup

import com.telrilio.english.module.study.bean.RankInfo
import com.melmemex.widget.BaseViewHolder

/**
 * 排名项目 viewHolder
 */
open class BaseRankViewHolder : BaseViewHolder<RankInfo> {

    constructor(itemView: View) : super(itemView)
    constructor(resID: Int, parent: ViewGroup?) : super(resID, parent)

    /**
     * Does nothing here; subclasses override it. rankType is UNKNOWN when the caller omits it.
     */
    open fun bind(item: RankInfo, position: Int, rankType: RankType = RankType.UNKNOWN) {}

}
