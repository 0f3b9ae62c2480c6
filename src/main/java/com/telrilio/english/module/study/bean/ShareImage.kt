package com.telrilio.english.module.study.bean

import androidx.annotation.DrawableRes

/**
 * Describes a shareable image as either a drawable resource (type 1) or a network URL (type 2).
 */
data class ShareImage(
    val imageType: Int,// 1(本地图片) 2(网络图片)
    val image: String = "",
    @DrawableRes
    val imageResId: Int = 0
) {
    companion object {
        @JvmStatic
        fun fromAssert(@DrawableRes imageResId: Int) = ShareImage(1, imageResId = imageResId)

        @JvmStatic
        fun fromNetwork(url: String) = ShareImage(2, image = url)
    }
}
