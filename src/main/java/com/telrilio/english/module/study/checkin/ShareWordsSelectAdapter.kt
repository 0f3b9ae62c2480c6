/*
 * Lists share sentences as rows with a checkbox icon and the item's original text, checking only
 * the row whose position equals curSelectIndex. Each ShareWordsViewHolder finds its views in init
 * from item_share_words, and bind then sets the icon and text. Because the view fields are
 * lateinit, init has to run before bind.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.DocumentList
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * 图片分享 选择句子Adapter
 */
class ShareWordsSelectAdapter(documentLists: List<DocumentList>? = null) : BaseRecyclerAdapter<DocumentList, ShareWordsSelectAdapter.ShareWordsViewHolder>(documentLists) {
    /**
     * Position of the checked row. The -1 start leaves every row unchecked, and a new value shows
     * only on rows bound after it is set.
     */
    var curSelectIndex = -1

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): ShareWordsViewHolder {
        return ShareWordsViewHolder(R.layout.item_share_words, parent)
    }

    inner class ShareWordsViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<DocumentList>(resId, parent) {
        private lateinit var iv_checkbox: ImageView
        private lateinit var tv_word: TextView

        override fun init(context: Context?) {
            super.init(context)
            iv_checkbox = itemView.findViewById(R.id.iv_checkbox)
            tv_word = itemView.findViewById(R.id.tv_word)
        }

        override fun bind(item: DocumentList, position: Int) {
            super.bind(item, position)
            if (curSelectIndex == position) {
                iv_checkbox.setImageResource(R.drawable.ic_words_checkbox_active)
            } else {
                iv_checkbox.setImageResource(R.drawable.ic_words_checkbox_unactive)
            }
            tv_word.text = item.documentInfo.original_text
        }

    }
}
