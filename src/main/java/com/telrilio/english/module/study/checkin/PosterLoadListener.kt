/*
 * Bridges Glide's request callbacks to an RxJava SingleEmitter so a Glide load can be consumed as
 * a Single. Each callback logs its thread name, then completes the emitter once with either the
 * drawable or an error.
 */
package com.telrilio.english.module.study.checkin

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jiongbull.jlog.JLog

import io.reactivex.SingleEmitter

class PosterLoadListener(val emitter: SingleEmitter<Drawable>): RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?,
                              model: Any?,
                              target: Target<Drawable>?,
                              isFirstResource: Boolean): Boolean {

        val thread = Thread.currentThread()
        JLog.e("loadPoster", "onLoadFailed:" + thread.name)
        // Glide may report failure without an exception, so a NullPointerException stands in to
        // still end the Single with an error.
        if (e != null) {
            emitter.onError(e)
        } else {
            emitter.onError(NullPointerException())
        }
        // Returning false lets Glide continue its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(resource: Drawable?,
                                 model: Any?,
                                 target: Target<Drawable>?,
                                 dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean {

        val thread = Thread.currentThread()
        JLog.e("loadPoster", "onResourceReady:" + thread.name)

        // A null resource is reported as an error rather than emitted, since a Single cannot carry
        // null.
        if (resource != null) {
            emitter.onSuccess(resource)
        } else {
            emitter.onError(NullPointerException())
        }

        return false
    }

}
