/*
 * Shows a score card with the score, a QR code built from the qcode string, the avatar and a
 * randomly chosen background, and lets the user share that card as an image. The start helper
 * packs the three values into the launch intent, and onCreate reads them back under the same keys.
 * Tapping either share button calls onShare. It draws the on-screen layout_share view into a
 * bitmap, writes it as a PNG on an IO thread, then hands the file path to sharePic on the main
 * thread. A progress dialog stays up from the tap until the save succeeds or fails.
 */
package com.telrilio.english.module.lesson

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.QRCodeUtil
import com.telrilio.english.utils.sharePic
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.addStatusBarView
import com.umeng.socialize.bean.SHARE_MEDIA

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

class ShareScoreActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys here must match the ones read in onCreate, and "avator" is spelled the
         * same way in both places.
         */
        fun start(context: Context, score: Int, qcode: String?, avator: String?) {
            val intent = Intent(context, ShareScoreActivity::class.java)
            intent.putExtra("qcode", qcode)
            intent.putExtra("avator", avator)
            intent.putExtra("score", score)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val qcode = intent.getStringExtra("qcode")

        val avator = intent.getStringExtra("avator")

        // If no score extra was passed, the screen shows 0.
        val score = intent.getIntExtra("score", 0)

        setContentView(R.layout.layout_share_score)

        // Runs after setContentView, because layout_container exists only once the layout is
        // inflated.
        addStatusBarView(findViewById<LinearLayout>(R.id.layout_container))

        findViewById<TextView>(R.id.tv_score).text = score.toString()

        setNavigationBack(findViewById<Toolbar>(R.id.mToolbar), R.drawable.ic_close_white)

        // The QR image is generated at 64dp square, converted to pixels. The safe call skips it
        // when the layout has no iv_qcode view.
        findViewById<ImageView>(R.id.iv_qcode)?.setImageBitmap(QRCodeUtil.createQRImage(qcode,
                ConvertUtils.dp2px(64f),
                ConvertUtils.dp2px(64f), null, null))

        // The default head image is shown while the avatar loads and if loading fails. The same
        // options, with CenterCrop added, are reused for the background below.
        val options = RequestOptions().error(R.drawable.default_head_img)
                .placeholder(R.drawable.default_head_img)
        Glide.with(this).load(avator)
                .apply(options)
                .into(findViewById<CircleImageView>(R.id.iv_avatar))

        // Math.random() is in [0, 1), so doubling and truncating gives only 0 or 1, for example
        // 0.73 * 2 = 1.46 gives index 1. This must stay in step with the list size.
        val list = arrayListOf(R.drawable.img_share_score_1, R.drawable.img_share_score_2)

        // Pick one of the two background images at random
        Glide.with(this)
                .load(list[(Math.random() * 2).toInt()])
                .apply(options.transform(CenterCrop()))
                .into(findViewById<ImageView>(R.id.iv_image))

        findViewById<TextView>(R.id.btn_wechat).setOnClickListener {
            onShare(SHARE_MEDIA.WEIXIN)
        }

        findViewById<TextView>(R.id.btn_wechat_circle).setOnClickListener {
            onShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }

    /**
     * Paired with initStateBar, which lets the content extend under the status bar.
     */
    override fun isFullScreenTheme(): Boolean {
        return true
    }

    /**
     * Lays the window out full screen under a transparent status bar, so the background image
     * shows behind it.
     */
    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    /**
     * Captures layout_share exactly as it is currently drawn. It relies on the view already being
     * laid out, because Bitmap.createBitmap throws when the width or height is 0. That holds here
     * since it only runs from button clicks.
     */
    private fun onShare(sharePlatform: SHARE_MEDIA) {

        progressDialog.show()
        val layoutShare = findViewById<LinearLayout>(R.id.layout_share)
        val w = layoutShare.width
        val bitmap = Bitmap.createBitmap(w, layoutShare.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<LinearLayout>(R.id.layout_share).draw(canvas)

        // Using a millisecond timestamp as the file name means each share writes a new file
        // instead of overwriting the last one.
        val filePath = Constant.DIR_SHARE + System.currentTimeMillis() + ".png"

        // The share directory is created first so that the PNG write has a parent folder to go
        // into.
        val tempFile = File(filePath).parentFile
        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }

        // Save the rendered layout off the main thread, then share the image file
        Observable.create(ObservableOnSubscribe<String> {
            // The final true asks ImageUtils to recycle the bitmap after writing, so the bitmap
            // cannot be reused once this runs.
            if (ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.PNG, true)) {
                it.onNext(filePath)
            } else {
                it.onError(Exception(""))
            }
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The dialog is dismissed on both the success and error paths, so it never
                    // stays on screen after the save finishes.
                    dismissProgressDialog()
                    sharePic(this@ShareScoreActivity, sharePlatform, it, object : IShareValidCallback {
                        override fun onValid() {

                        }
                    })
                }, Consumer {
                    // A failed save only closes the dialog, with no message to the user.
                    dismissProgressDialog()
                })
    }
}
