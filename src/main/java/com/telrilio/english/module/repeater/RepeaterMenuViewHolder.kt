/*
 * View holder for one repeater menu cell. init looks up the cover image and title views once. bind
 * then loads the entity's photo with Glide and sets the name on each reuse. The same fallback
 * drawable covers both the loading state and a failed load. A missing item leaves the cell showing
 * that drawable and the text "空".
 */
package com.telrilio.english.module.repeater

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import com.melmemex.widget.BaseViewHolder

class RepeaterMenuViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<RepeaterMenuEntity>(resId, parent) {
    private lateinit var iv_cover: ImageView
    private lateinit var iv_title: TextView

    /**
     * The views must be looked up here, before bind runs, because the lateinit fields throw if
     * accessed first.
     */
    override fun init(context: Context) {
        super.init(context)
        iv_cover = itemView.findViewById(R.id.iv_cover)
        iv_title = itemView.findViewById(R.id.iv_title)
    }

    override fun bind(item: RepeaterMenuEntity?, position: Int) {
        super.bind(item, position)
        val options = RequestOptions()
                .placeholder(R.drawable.repeater_menu_fail_image)
                .error(R.drawable.repeater_menu_fail_image)
                .dontAnimate()
        Glide.with(context).load(item?.photo).apply(options).into(iv_cover)
        // A null or empty name shows "空". Otherwise the name is shown as is.
        iv_title.text = item?.name.let {
            if (it.isNullOrEmpty()) "空" else it!!
        }
    }
}
