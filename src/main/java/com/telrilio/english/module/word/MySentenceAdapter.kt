/*
 * An adapter for the user's list of sentences, where every row uses one layout. Each row shows its
 * one-based number in a blue oval and the sentence text. The modify and delete icons are
 * registered with addOnChildItemClickListener, so their clicks go through the base holder's
 * child-click handling rather than the row click.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.word.bean.MySentence
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class MySentenceAdapter : BaseRecyclerAdapter<MySentence, MySentenceAdapter.SchoolViewHolder>() {

    /**
     * viewType is ignored because every row uses the same layout.
     */
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): SchoolViewHolder {
        return SchoolViewHolder(R.layout.item_making_sentence, parent)
    }

    class SchoolViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<MySentence>(resId, parent) {

        private lateinit var tv_position: TextView
        private lateinit var btn_delete: ImageView
        private lateinit var btn_modify: ImageView
        private lateinit var tv_sentence: TextView

        override fun init(context: Context) {
            super.init(context)
            tv_position = itemView.findViewById(R.id.tv_position)
            btn_delete = itemView.findViewById(R.id.btn_delete)
            btn_modify = itemView.findViewById(R.id.btn_modify)
            // The oval background is built once per holder in init, not on every bind.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(ContextCompat.getColor(context, R.color.blue_dark))
            ViewCompat.setBackground(tv_position, drawable)
            tv_sentence = itemView.findViewById(R.id.tv_sentence)

            addOnChildItemClickListener(btn_modify)
            addOnChildItemClickListener(btn_delete)

        }

        /**
         * A null item, or one without sentenceInfo, leaves the sentence text null. The number is
         * still position + 1, so position 0 shows "1".
         */
        override fun bind(item: MySentence?, position: Int) {
            super.bind(item, position)
            tv_position.text = "${position+1}"
            tv_sentence.text = item?.sentenceInfo?.sentence
        }
    }
}
