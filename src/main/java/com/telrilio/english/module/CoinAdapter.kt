/*
 * Recycler adapter for CoinRecord items with a single row type: every row is a
 * CoinRecordViewHolder inflating item_coin_record, whatever viewType is passed.
 */
package com.telrilio.english.module

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CoinRecord
import com.melmemex.widget.BaseRecyclerAdapter

class CoinAdapter : BaseRecyclerAdapter<CoinRecord, CoinRecordViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): CoinRecordViewHolder {
        return CoinRecordViewHolder(R.layout.item_coin_record, parent)
    }
}
