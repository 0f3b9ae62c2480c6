/*
 * Saves a bitmap as a PNG in Constant.DIR_SHARE, named after the current time in milliseconds, and
 * emits either the file or an IllegalStateException.
 */
package com.telrilio.english.module.word

import android.graphics.Bitmap

import com.blankj.utilcode.util.ImageUtils
import com.telrilio.english.common.Constant

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.File

/**
 *  生成海报
 */
fun generatePosterImage(bitmap: Bitmap): Single<File> {
    // Nothing is written until subscription; the save runs on the subscribing thread.
    return Single.create { emitter: SingleEmitter<File> ->
        val pngFile = File(Constant.DIR_SHARE + "${System.currentTimeMillis()}.png")
        // The final true tells ImageUtils to recycle the bitmap after saving, so callers must not
        // draw it again.
        if (ImageUtils.save(bitmap, pngFile, Bitmap.CompressFormat.PNG, true)) {
            emitter.onSuccess(pngFile)
        } else {
            emitter.onError(IllegalStateException())
        }
    }
}
