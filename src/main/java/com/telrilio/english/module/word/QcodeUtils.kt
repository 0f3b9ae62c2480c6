/*
 * Wraps QRCodeUtil.createQRImage in a lazy RxJava Single that renders a square bitmap of the given
 * size, signalling an error when rendering throws or returns null.
 */
package com.telrilio.english.module.word

import android.graphics.Bitmap

import com.telrilio.english.utils.QRCodeUtil

import io.reactivex.Single

fun generateQcode(content: String?, qcodeSize: Int): Single<Bitmap> {
    val single = Single.create<Bitmap> {
        var bitmap: Bitmap? = null
        try {
            bitmap = QRCodeUtil.createQRImage(content, qcodeSize, qcodeSize, null, null)
        } catch (e: Exception) {
            it.onError(e)
            // Return here so that onError is the only signal sent after a failure.
            return@create
        }
        if (bitmap != null) {
            it.onSuccess(bitmap)
        } else {
            it.onError(IllegalStateException())
        }
    }
    return single
}
