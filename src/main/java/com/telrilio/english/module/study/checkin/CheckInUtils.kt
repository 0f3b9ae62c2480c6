/*
 * Helpers for the check-in share feature: a disk cache of picture lists stored as JSON, a poster
 * loader that turns a Glide request into an RxJava Single, and a lookup choosing a QR code URL by
 * share target. loadPoster depends on PosterLoadListener to complete the Single.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.graphics.drawable.Drawable

import com.blankj.utilcode.util.CacheDiskUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.telrilio.english.module.study.bean.PictureList
import com.telrilio.english.module.study.bean.ShareImage
import com.telrilio.english.module.study.bean.UserShareQrcodeInfo
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Single

private const val CACHEKEY_PIC = "cachekey_pic"


/**
 * A missing entry or stored "null" yields null, and malformed JSON is caught and also returned as
 * null.
 */
fun getShareImageCache(): List<PictureList>? {
    return try {
        Gson().fromJson<List<PictureList>>(CacheDiskUtils.getInstance().getString(
            CACHEKEY_PIC), object : TypeToken<List<PictureList>>() {}.type)
    } catch (e: JsonParseException) {
        null
    }
}

/**
 * A null list is written as the JSON text "null", which getShareImageCache reads back as null.
 */
fun saveShareImageCache(pictureList: List<PictureList>?) {
    CacheDiskUtils.getInstance().put(CACHEKEY_PIC, Gson().toJson(pictureList))
}

fun loadPoster(context: Context, shareImage: ShareImage): Single<Drawable> {
    return Single.create<Drawable> { emitter ->
        val model: Any = when (shareImage.imageType) {
            1 -> shareImage.imageResId
            2 -> shareImage.image
            else -> ""
        }
        // submit() runs without a view target, so the Single completes only through
        // PosterLoadListener's callbacks.
        Glide.with(context)
            .load(model).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop()))
            .listener(PosterLoadListener(emitter))
            .submit()
    }
}

fun getQCodeUrl(share_media: SHARE_MEDIA, userShareQrCodeInfo: UserShareQrcodeInfo?): String? {
    // Only QZONE and QQ have their own URLs; every other platform, WeChat included, uses
    // qrcode_url, and a null info gives null.
    return when (share_media) {
        SHARE_MEDIA.QZONE -> userShareQrCodeInfo?.qq_space_url
        SHARE_MEDIA.QQ -> userShareQrCodeInfo?.qq_friend_url
        SHARE_MEDIA.WEIXIN,
        SHARE_MEDIA.WEIXIN_CIRCLE -> {
            userShareQrCodeInfo?.qrcode_url
        }
        else -> userShareQrCodeInfo?.qrcode_url
    }
}
