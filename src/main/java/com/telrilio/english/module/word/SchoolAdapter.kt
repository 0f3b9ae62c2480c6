/*
 * Binds a list of SchoolEntity items to rows inflated from item_search_school, with each row
 * showing the entity's school title.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.module.word.bean.SchoolEntity
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class SchoolAdapter : BaseRecyclerAdapter<SchoolEntity, SchoolAdapter.SchoolViewHolder>() {

    /**
     * The title view is looked up once in init. Because the field is lateinit, init has to run
     * before bind writes to it.
     */
    class SchoolViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<SchoolEntity>(resId, parent) {
        private lateinit var tv_school_name: TextView
        override fun init(context: Context?) {
            super.init(context)
            tv_school_name = itemView.findViewById(R.id.tv_school_name)
        }

        override fun bind(item: SchoolEntity?, position: Int) {
            super.bind(item, position)
            // A null item or a null school sets the text to null, which leaves the row blank.
            tv_school_name.text = item?.school?.title
        }

    }

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): SchoolViewHolder {
        return SchoolViewHolder(R.layout.item_search_school, parent)
    }

}
