/*
 * Shows one image full screen with pinch zoom, opened from another activity through start with a
 * path or URL. Glide first downloads the source to a local file, then the file's URI is handed to
 * the zoomable image view, which can handle large images. A tap anywhere closes the screen, and
 * both opening and closing use matching scale animations.
 */
package com.telrilio.english.module.lesson

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.telrilio.english.R
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import kotlinx.android.synthetic.main.activity_watch_photo.*

import java.io.File

class WatchPhotoActivity : BaseActivity() {

    companion object {

        private var EXTRA_PATH: String? = "path"

        /**
         * The caller must be an Activity because overridePendingTransition has to run on the
         * activity that launched this screen, right after startActivity.
         */
        fun start(context: Activity, path: String?) {
            val intent = Intent(context, WatchPhotoActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.scale_in, R.anim.hold)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_photo)
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        val path = intent.getStringExtra(EXTRA_PATH)
        scaleImageView.setMaxScale(15f)
        scaleImageView.setZoomEnabled(true)
        scaleImageView.setMinimumScaleType(3)
        // With downloadOnly the request yields a File rather than a decoded bitmap, and preload
        // starts it without a view target. The listener is therefore the only place where the
        // image reaches the screen.
        Glide.with(this)
            .downloadOnly()
            .load(path)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                    // Returning false lets Glide carry on with its normal handling of the result.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure nothing is shown and the view stays empty; a tap still closes the
                    // screen.
                    return false
                }

            }).preload()
        scaleImageView.setOnClickListener {
            finish()
        }
    }

    /**
     * This is overridden so that every way of closing, not only the tap, plays the scale-out
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.hold, R.anim.scale_out)
    }
}
