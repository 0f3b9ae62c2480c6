package com.telrilio.english.utils

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.umeng.socialize.bean.SHARE_MEDIA

/*
 * The helpers of Utils.kt and ShareUtil.kt in the other call form (plain function instead of
 * extension, or the reverse), as callers across the app use them. Each one forwards to its twin.
 * They live in this file because an extension and a plain function with the same JVM signature
 * cannot share one file facade.
 */

fun toBoolean(value: Int?): Boolean = value.toBoolean()

fun loadHeadImg(imageView: ImageView, url: String?) = imageView.loadHeadImg(url)

fun loadRound(imageView: ImageView, url: String?, placeholderId: Int?, roundRadius: Int) =
    imageView.loadRound(url, placeholderId, roundRadius)

fun loadRoundImage(imageView: ImageView, url: String?, placeholderId: Int? = R.drawable.banner_fail_image, corner: Int) =
    imageView.loadRoundImage(url, placeholderId, corner)

fun loadRoundImage(imageView: ImageView, url: String?, corner_res: Int) =
    imageView.loadRoundImage(url, roundRadius = corner_res)

fun appendToken(url: String): String = url.appendToken()

fun appendUserId(url: String): String = url.appendUserId()

fun appendTokenAndUserId(url: String?): String? = url.appendTokenAndUserId()

fun appendTokenAndUserId(builder: Uri.Builder): Uri.Builder = builder.appendTokenAndUserId()

fun startZoominAnima(view: View, listener: IAnimaListener? = null) = view.startZoominAnima(listener)

fun startZoominAnima(view: TextView, listener: IAnimaListener? = null) = view.startZoominAnima(listener)

fun startAlphainAnima(view: View, listener: IAnimaListener? = null) = view.startAlphainAnima(listener)

fun Bitmap.getPicHeight(): Int = getPicHeight(this)

fun Long.getStudyTime(): Long = getStudyTime(this)

fun Int.getStudyTime(): Long = getStudyTime(toLong())

fun Activity.sharePic(plat: SHARE_MEDIA, bitmapPath: String, onValid: IShareValidCallback? = null) =
    sharePic(this, plat, bitmapPath, onValid)

fun Activity.onShareDestroy() = onShareDestroy(this)
