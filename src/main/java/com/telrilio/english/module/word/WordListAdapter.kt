/*
 * Binds WordEntity rows for a recycler list, where each row shows the word and, depending on the
 * entity's showWordMeaning flag, either its explanation or a tinted mask that covers it. The view
 * holder looks up its views once in init and registers the mask and the detail button for child
 * clicks. The owning fragment handles those clicks by flipping the flag and rebinding the row.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.word.bean.WordEntity
import com.melmemex.utils.changeVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class WordListAdapter : BaseRecyclerAdapter<WordEntity, WordListAdapter.WordListViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): WordListViewHolder {
        return WordListViewHolder(R.layout.item_word_list, parent)
    }

    override fun onViewHolderBind(holder: WordListViewHolder?, position: Int) {
        holder?.bind(getItem(position), position)
    }

    class WordListViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<WordEntity>(resId, parent) {

        private lateinit var tv_word: TextView
        private lateinit var tv_word_meaning: TextView
        private lateinit var btn_watch_detail: ImageView
        private lateinit var mask_word_meaning: View

        override fun init(context: Context?) {
            super.init(context)
            tv_word = itemView.findViewById(R.id.tv_word)
            tv_word_meaning = itemView.findViewById(R.id.tv_word_meaning)
            btn_watch_detail = itemView.findViewById(R.id.btn_watch_detail)
            mask_word_meaning = itemView.findViewById(R.id.mask_word_meaning)
            // Only these two children report child clicks, and the fragment's listener branches on
            // their ids. A new clickable child needs both a registration here and a branch there.
            addOnChildItemClickListener(mask_word_meaning)
            addOnChildItemClickListener(btn_watch_detail)
        }

        override fun bind(item: WordEntity, position: Int) {
            super.bind(item, position)
            tv_word.text = item.wordsInfo?.text

            if (item.showWordMeaning) {
                tv_word_meaning.changeVisible(true)
                // Removing the mask background lets the meaning show through. The hidden branch
                // puts a translucent tint on the mask instead.
                ViewCompat.setBackground(mask_word_meaning, null)

                val contents = getDisplayExplain(item.wordsInfo)
                // A null or empty explanation falls back to a fixed placeholder string, so a
                // revealed row is never blank.
                tv_word_meaning.text = if (contents.isNullOrEmpty()) "无" else contents

            } else {
                // Both branches set visibility, mask background and text every time, so a recycled
                // holder keeps nothing from the item it showed before.
                tv_word_meaning.changeVisible(false)
                ViewCompat.setBackground(mask_word_meaning, ColorDrawable(Color.parseColor("#40D8D8D8")))
                tv_word_meaning.text = null
            }

        }

    }


}
