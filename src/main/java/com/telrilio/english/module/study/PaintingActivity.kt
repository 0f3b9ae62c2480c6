/*
 * Shows a screenshot whose path is passed in and lets the user draw over it, then turns the result
 * into an image file. The "next" button renders the drawing container into a bitmap, and
 * generatePosterImage writes it to a file on an IO thread. On success, StandardCourseBackActivity
 * is started with that file, plus the feedback entity and topic id that came in the intent. The
 * extra keys in start must match the ones read in onCreate. A FeedbackEvent closes the screen.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.telrilio.english.R
import com.telrilio.english.event.FeedbackEvent
import com.telrilio.english.module.word.bean.FeedbackEntity
import com.telrilio.english.module.word.generatePosterImage
import com.melmemex.app.BaseActivity

import com.jiongbull.jlog.JLog

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_study_feedback.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PaintingActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate and forwarded unchanged to the next screen.
     */
    var feedbackEntity: FeedbackEntity? = null
    var topicId: Long = 0

    companion object {

        /**
         * A null topicId is stored as a null extra and is read back as 0 in onCreate.
         */
        fun start(context: Context, imagePath: String, feedbackEntity: FeedbackEntity?, topicId: Long?) {
            val intent = Intent(context, PaintingActivity::class.java)
            intent.putExtra("screenShot_image", imagePath)
            intent.putExtra("FeedbackEntity", feedbackEntity)
            intent.putExtra("currentTopicId", topicId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_feedback)
        // Registration lets onEvent receive FeedbackEvent.
        EventBus.getDefault().register(this)
        setNavigationBack(toolbar_content)
        val stringExtra = intent.getStringExtra("screenShot_image")
        // Falls back to 0 when the extra is absent.
        topicId = intent?.getLongExtra("currentTopicId", 0) ?: 0

        feedbackEntity = intent.getParcelableExtra("FeedbackEntity")

        Glide.with(this)
                .load(stringExtra)
                .into(iv_image)

        btn_screenshot_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                paintingView.clear()
            }

        })

        btn_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The bitmap is sized to paintingView and uses 4 bytes per pixel, so 1080×1920
                // takes about 8.3 MB.
                val width = paintingView.width
                val height = paintingView.height
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Drawing the container instead of paintingView alone puts everything inside it
                // into the bitmap.
                layout_paintingView.draw(canvas)

                // File writing runs on the IO scheduler, and the result comes back on the main
                // thread, where the next activity is started.
                generatePosterImage(bitmap)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<File> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onSuccess(file: File) {
                                StandardCourseBackActivity.start(
                                        this@PaintingActivity,
                                        feedbackEntity,
                                        file.absolutePath, topicId)
                                JLog.e("generatePosterImage", "生成成功:${file.absolutePath}")
                            }

                            override fun onError(e: Throwable) {
                                // On failure the error is only logged and the user stays on this
                                // screen.
                                JLog.e("generatePosterImage", "生成失败:" + e.message)
                            }

                        })
            }
        })
    }

    /**
     * Any FeedbackEvent finishes this activity.
     */
    @Subscribe
    fun onEvent(feedbackEvent: FeedbackEvent) {
        finish()
    }
}
