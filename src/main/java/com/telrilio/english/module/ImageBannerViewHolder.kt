/*
 * Page holder for the ConvenientBanner library. createView inflates item_banner against the stored
 * parent without attaching it and caches the image view. UpdateUI then loads each Banner's image
 * path into that view with banner_fail_image and the banner corner dimension.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.telrilio.english.R
import com.telrilio.english.module.study.bean.Banner
import com.telrilio.english.utils.loadRoundImage

class ImageBannerViewHolder constructor(val parent: ViewGroup) : Holder<Banner> {
    lateinit var imageView: ImageView

    override fun createView(context: Context?): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
        imageView = rootView.findViewById(R.id.iv_image)
        return rootView
    }

    /**
     * Depends on createView having set imageView first; a null Banner passes a null path to
     * loadRoundImage.
     */
    override fun UpdateUI(context: Context?, position: Int, data: Banner?) {
        val image_path = data?.bannerInfo?.image_path
        imageView.loadRoundImage(image_path, R.drawable.banner_fail_image, R.dimen.index_banner_corner)
    }
}
