/*
 * Recycler adapter over the IndexMenu list given at construction; every row is an
 * IndexFuncViewHolder inflating item_index_func.
 */
package com.telrilio.english.module

import android.view.ViewGroup

import com.telrilio.english.R
import com.melmemex.widget.BaseRecyclerAdapter

class IndexFuncAdapter(menus: List<IndexMenu>) : BaseRecyclerAdapter<IndexMenu, IndexFuncViewHolder>(menus) {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): IndexFuncViewHolder {
        return IndexFuncViewHolder(R.layout.item_index_func, parent)
    }
}
