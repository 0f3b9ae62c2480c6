/*
 * Shows each District as one item_area row whose text is the district's areaName; init looks up
 * tv_area before bind fills it.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.location.bean.District
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class AreaAdapter : BaseRecyclerAdapter<District, AreaAdapter.AreaViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): AreaViewHolder {
        return AreaViewHolder(R.layout.item_area, parent)
    }

    class AreaViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<District>(resId, parent) {
        private lateinit var tv_area: TextView

        override fun init(context: Context?) {
            super.init(context)
            tv_area = itemView.findViewById(R.id.tv_area)
        }

        /**
         * The item may be null. In that case the safe call yields null, and the TextView is
         * cleared instead of throwing.
         */
        override fun bind(item: District?, position: Int) {
            super.bind(item, position)
            tv_area.text = item?.areaName
        }

    }
}
