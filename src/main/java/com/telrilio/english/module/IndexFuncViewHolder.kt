/*
 * Row view for one IndexMenu. init caches the icon and title views, and bind sets the icon from
 * the entry's drawable resource id and the title from its name.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.melmemex.widget.BaseViewHolder

class IndexFuncViewHolder(resId: Int, val parent: ViewGroup?) : BaseViewHolder<IndexMenu>(resId, parent) {
    lateinit var iv_icon: ImageView
    private lateinit var tv_title: TextView

    override fun init(context: Context?) {
        super.init(context)
        iv_icon = itemView.findViewById(R.id.iv_icon)
        tv_title = itemView.findViewById(R.id.tv_title)
    }

    /**
     * Runs only after init, because both views are lateinit and assigned there.
     */
    override fun bind(item: IndexMenu, position: Int) {
        super.bind(item, position)
        iv_icon.setImageResource(item.icon)
        tv_title.text = item.name
    }
}
