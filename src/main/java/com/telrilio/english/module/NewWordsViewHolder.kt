/*
 * Shows one saved vocabulary row. `init` looks up the word, pronunciation, meaning and example
 * views once, and registers the remove and play views with `addOnChildItemClickListener`. `bind`
 * then fills the text views from `item.courseWordsInfo`, with each view left empty when that field
 * or the info object is null.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.widget.AnimationNewImageView
import com.melmemex.widget.BaseViewHolder

class NewWordsViewHolder(res: Int, parent: ViewGroup?) : BaseViewHolder<VocabularyEntity>(res, parent) {
    private lateinit var tv_word: TextView
    private lateinit var btn_remove: ImageView
    private lateinit var iv_play: AnimationNewImageView
    private lateinit var tv_pronounce: TextView
    private lateinit var tv_nature: TextView
    private lateinit var tv_sentence: TextView

    override fun init(context: Context?) {
        super.init(context)
        tv_word = itemView.findViewById(R.id.tv_word)
        btn_remove = itemView.findViewById(R.id.btn_remove)
        iv_play = itemView.findViewById(R.id.iv_play)
        tv_pronounce = itemView.findViewById(R.id.tv_pronounce)
        tv_nature = itemView.findViewById(R.id.tv_nature)
        tv_sentence = itemView.findViewById(R.id.tv_sentence)
        addOnChildItemClickListener(btn_remove)
        addOnChildItemClickListener(iv_play)
    }

    override fun bind(item: VocabularyEntity, position: Int) {
        super.bind(item, position)
        tv_word.text = item.courseWordsInfo?.text
        tv_pronounce.text = item.courseWordsInfo?.sounds
        // `intro` is preferred. `explains` fills in only when `intro` is null or empty: an `intro`
        // of "" with an `explains` of "n. apple" shows "n. apple".
        var nature = item.courseWordsInfo?.intro
        if (nature.isNullOrEmpty()) {
            nature = item.courseWordsInfo?.explains
        }
        // Holders are reused, so `stop()` resets any play animation left over from the row this
        // view showed before.
        iv_play.stop()
        tv_nature.text = nature
        tv_sentence.text = item.courseWordsInfo?.demo
    }
}
