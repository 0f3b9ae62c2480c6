/*
 * RecyclerView adapter for the repeater course menu. It creates a RepeaterMenuViewHolder from
 * item_menu_repeater for every view type, and BaseRecyclerAdapter handles binding.
 */
package com.telrilio.english.module.repeater

import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 复读机菜单适配器
 */
class RepeaterMenuAdapter : BaseRecyclerAdapter<RepeaterMenuEntity, RepeaterMenuViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RepeaterMenuViewHolder {
        return RepeaterMenuViewHolder(R.layout.item_menu_repeater, parent)
    }
}
