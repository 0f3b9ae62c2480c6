/*
 * Lists share pictures as rows, each with a checkbox icon and a center-cropped picture, and checks
 * only the row whose position equals curSelectIndex. Rows are SharePicsViewHolder instances built
 * from item_share_pics. Each holder finds its views in init and fills them in bind, so init must
 * run first or the lateinit fields throw.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.module.study.bean.PictureList
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * 图片分享 选择图片Adapter
 */
class SharePicsSelectAdapter(pictureLists: List<PictureList>? = null) : BaseRecyclerAdapter<PictureList, SharePicsSelectAdapter.SharePicsViewHolder>(pictureLists) {
    /**
     * Position of the checked row. The -1 start matches no position, so nothing is checked. Bind
     * reads it only when a row is bound, so changing it does not redraw rows already on screen.
     */
    var curSelectIndex = -1

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): SharePicsViewHolder {
        return SharePicsViewHolder(R.layout.item_share_pics, parent)
    }

    inner class SharePicsViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<PictureList>(resId, parent) {
        private lateinit var iv_checkbox: ImageView
        private lateinit var iv_pic: ImageView

        override fun init(context: Context?) {
            super.init(context)
            iv_checkbox = itemView.findViewById(R.id.iv_checkbox)
            iv_pic = itemView.findViewById(R.id.iv_pic)
        }

        override fun bind(item: PictureList, position: Int) {
            super.bind(item, position)
            if (curSelectIndex == position) {
                iv_checkbox.setImageResource(R.drawable.ic_pics_checkbox_active)
            } else {
                iv_checkbox.setImageResource(R.drawable.ic_pics_checkbox_unactive)
            }
            // centerCrop scales the picture to fill iv_pic and trims whatever overflows its
            // bounds.
            Glide.with(context).load(item.pictureInfo.picture)
                .apply(RequestOptions().centerCrop()).into(iv_pic)
        }

    }
}
