/*
 * Feeds Record items to a recycler list and inflates each row from item_record_list. Every bind
 * receives the adapter's current isEdit flag and playingId, so changing either one affects rows
 * bound from then on.
 */
package com.telrilio.english.music

import android.view.ViewGroup

import com.telrilio.english.R
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 播放记录 Adapter
 */
class RecordAdapter(datas: MutableList<Record>, var isEdit: Boolean = false, var playingId: Long = -1) : BaseRecyclerAdapter<Record, RecordViewHolder>(datas) {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RecordViewHolder = RecordViewHolder(R.layout.item_record_list, parent)

    override fun onViewHolderBind(holder: RecordViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, isEdit, playingId)
    }

}
