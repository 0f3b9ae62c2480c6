/*
 * Shows wordbook groups as rows, and each row holds its own nested list of wordbooks. The outer
 * adapter hands each holder its group entity and the currently selected wordbook, and the holder
 * passes both to a nested WordbookAdapter. Clicks inside a nested list come out through
 * onChildClickListener with both the group position and the item position.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.module.word.bean.WordbookGroupEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.OnChildClickListener
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * selectWordbookInfo is read only during binding, so after it changes the visible rows must be
 * rebound to show the new selection.
 */
class WordbookGroupAdapter(var selectWordbookInfo: WordbookInfo? = null) :
    BaseRecyclerAdapter<WordbookGroupEntity, WordbookGroupAdapter.WordbookViewHolder>() {

    var onChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): WordbookViewHolder {
        val wordbookViewHolder = WordbookViewHolder(R.layout.item_wordbook_group, parent)
        // adapterPosition is read when the click happens, not when the holder is created, so a
        // recycled holder reports the group it currently shows.
        wordbookViewHolder.wordbookAdapter.setOnItemClickListener { group, view, position ->
            onChildClickListener?.onChildClick(
                parent,
                view,
                wordbookViewHolder.adapterPosition, position
            )
        }
        return wordbookViewHolder
    }

    override fun onViewHolderBind(holder: WordbookViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, selectWordbookInfo)
    }

    class WordbookViewHolder(resId: Int, parent: ViewGroup?) :
        BaseViewHolder<WordbookGroupEntity>(resId, parent) {

        private lateinit var tv_group_name: TextView
        lateinit var wordbookAdapter: WordbookAdapter

        private lateinit var list_wordbook: RecyclerView

        override fun init(context: Context?) {
            super.init(context)
            tv_group_name = itemView.findViewById(R.id.tv_group_name)
            list_wordbook = itemView.findViewById(R.id.list_wordbook)
            // The decoration and adapter are set up here rather than in bind, so rebinding a
            // recycled holder does not stack another decoration.
            wordbookAdapter = WordbookAdapter()

            list_wordbook.addItemDecoration(
                BaseItemDecoration(
                    ConvertUtils.dp2px(10F),
                    ConvertUtils.dp2px(0F),
                    0
                )
            )

            list_wordbook.adapter = wordbookAdapter
        }

        fun bind(item: WordbookGroupEntity?, position: Int, selectWordbookInfo: WordbookInfo?) {
            super.bind(item, position)
            val title = item?.wordbookGroup?.title
            // A null or empty group title shows as "无".
            tv_group_name.text = if (title.isNullOrEmpty()) {
                "无"
            } else {
                title
            }

            // The selection is set before the data, so the nested adapter already has it when
            // notifyDataChanged redraws the items.
            wordbookAdapter.selectWordBookInfo = selectWordbookInfo
            wordbookAdapter.setData(item?.list)
            wordbookAdapter.notifyDataChanged()
        }
    }
}
