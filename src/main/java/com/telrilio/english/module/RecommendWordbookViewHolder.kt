/*
 * Shows one recommended wordbook card. `init` looks up the cover, title, description and tag
 * views, and `bind` fills them from `item.wordBookInfo`, allowing for a null item or info. The tag
 * view's visibility, text and left icon are set on every bind, so a reused holder does not keep
 * the previous row's tag.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.utils.loadRoundImage
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

/**
 * 推荐词单VH
 */
class RecommendWordbookViewHolder(res: Int, val parent: ViewGroup?) : BaseViewHolder<WordbookEntity>(res, parent) {
    lateinit var iv_cover: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_desc: TextView
    private lateinit var tv_tag_wordbook: TextView

    override fun init(context: Context?) {
        super.init(context)
        iv_cover = itemView.findViewById(R.id.iv_cover)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_desc = itemView.findViewById(R.id.tv_desc)
        tv_tag_wordbook = itemView.findViewById(R.id.tv_tag_wordbook)
    }

    override fun bind(item: WordbookEntity?, position: Int) {
        super.bind(item, position)
        val info = item?.wordBookInfo
        // `photo` is null when `info` is null; `wordbook_fail_image` and the `index_image_corner`
        // dimension are passed along with it.
        iv_cover.loadRoundImage(info?.photo, R.drawable.wordbook_fail_image, R.dimen.index_image_corner)
        tv_title.text = info?.title
        // A missing `studyTime` or info shows 0, e.g. "学习次数：0".
        tv_desc.text = "学习次数：${info?.studyTime ?: 0}"
        // Tag 1 shows the text with the hot-course icon on its left. Tag 2 shows the text alone.
        // Any other value, including null, hides the view.
        when (info?.tag) {
            1 -> {
                tv_tag_wordbook.switchVisible(true)
                tv_tag_wordbook.text = info?.tag_txt
                tv_tag_wordbook.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.iv_hot_course),
                        null,
                        null,
                        null
                )
            }
            2 -> {
                tv_tag_wordbook.switchVisible(true)
                tv_tag_wordbook.text = info?.tag_txt
                tv_tag_wordbook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            else -> {
                tv_tag_wordbook.switchVisible(false)
                // Text and drawables are cleared even while hidden, so nothing from a reused row
                // remains.
                tv_tag_wordbook.text = null
                tv_tag_wordbook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }
}
