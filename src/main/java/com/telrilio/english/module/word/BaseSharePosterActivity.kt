/*
 * Base activity that shows a randomly picked share poster in an ImageView. initShareImage fills
 * the candidate list from the saved poster list, or the bundled default, and shows one at once.
 * getSharePoster then fetches a fresh list from the server, replaces the candidates, saves them
 * and shows another. Each pick tries to avoid the poster already on screen. Image loads are held
 * in a CompositeDisposable cleared on destroy, while the server request is bound to the DESTROY
 * event.
 */
package com.telrilio.english.module.word

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.bean.ResultPoster
import com.telrilio.english.module.study.bean.ShareImage
import com.telrilio.english.module.study.checkin.getShareImageCache
import com.telrilio.english.module.study.checkin.loadPoster
import com.telrilio.english.module.study.checkin.saveShareImageCache
import com.telrilio.english.module.word.bean.WordbookInfo
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

open class BaseSharePosterActivity : BaseActivity() {

    /**
     * Candidate posters for the next random pick; emptied and refilled whenever the server answers
     * or errors.
     */
    private val shareImageList = arrayListOf<ShareImage>()
    /**
     * Poster most recently picked; getRandomShareImage compares new picks against it with == to
     * avoid a repeat.
     */
    private var mShareImage = ShareImage.fromAssert(R.drawable.ic_default_poster)

    /**
     * Holds image-load subscriptions so onDestroy can cancel any that are still running.
     */
    private val mPosterDisposables = CompositeDisposable()

    override fun onDestroy() {
        // Cleared before super.onDestroy, so pending loads no longer call back into the ImageView
        // of a destroyed activity.
        mPosterDisposables.clear()
        super.onDestroy()
    }

    /**
     * Appends to the list without clearing it; intended to show a poster right away before
     * getSharePoster replaces the list.
     */
    fun initShareImage(imageView: ImageView) {
        val imageCache = getShareImageCache()
        if (!imageCache.isNullOrEmpty()) {
            imageCache.forEach {
                val pictureUrl = it.pictureInfo.picture
                // Entries with a null or empty URL are skipped; if all are skipped the list stays
                // empty and getRandomShareImage returns the default.
                if (!pictureUrl.isNullOrEmpty()) {
                    shareImageList.add(ShareImage.fromNetwork(pictureUrl))
                }
            }
        } else {
            // With no saved list, the bundled default is the only candidate.
            shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
        }

        loadPosterImage(imageView)
    }

    private fun loadPosterImage(imageView: ImageView) {
        val shareImage = getRandomShareImage()
        // Recorded before the load starts, so it holds the pick even if loading fails.
        mShareImage = shareImage
        // Loads on the io scheduler and delivers on the main thread, where setImageDrawable has to
        // run.
        loadPoster(this, shareImage)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Drawable> {
                    override fun onSubscribe(d: Disposable) {
                        // Registered so onDestroy can dispose it.
                        mPosterDisposables.add(d)
                    }

                    override fun onSuccess(t: Drawable) {
                        imageView.setImageDrawable(t)
                        JLog.e("loadPosterImage", "onSuccess")
                    }

                    // A failed load shows the bundled default, though mShareImage still names the
                    // failed pick.
                    override fun onError(e: Throwable) {
                        JLog.e("loadPosterImage", "onError:${e.message}")
                        val drawable = ContextCompat.getDrawable(this@BaseSharePosterActivity,
                                R.drawable.ic_default_poster)
                        imageView.setImageDrawable(drawable)
                    }

                })
    }

    /**
     * Example: with 3 candidates and the second shown, each draw differs with chance 2/3; after
     * the first draw plus 6 redraws it gives up and returns the last draw, even if it is the same.
     */
    private fun getRandomShareImage(): ShareImage {
        // A fresh default is returned but not added to the list.
        if (shareImageList.isEmpty()) {
            return ShareImage.fromAssert(R.drawable.ic_default_poster)
        }
        val size = shareImageList.size
        if (size > 1) {
            var index = Random().nextInt(size)
            var shareImage = shareImageList[index]
            var random = 0
            // Try a few times to pick an image different from the one shown now
            while (shareImage == mShareImage) {
                index = Random().nextInt(size)
                shareImage = shareImageList[index]
                random++
                if (random > 5) {
                    return shareImageList[index]
                }
            }
            return shareImageList[index]
        } else {
            // A single candidate is returned even when it is the one already shown.
            return shareImageList[0]
        }
    }

    /**
     * Requests posters for scene 4 and the wordbook's id, which is null when wordbookInfo is null.
     */
    fun getSharePoster(imageView: ImageView, wordbookInfo: WordbookInfo?) {
        LessonModel.getSharePoster(scene = 4, wordBookId = wordbookInfo?.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(LoadPosterImageSubscriber(imageView))
    }

    /**
     * Inner class so it can reset the activity's candidate list and call loadPosterImage.
     */
    inner class LoadPosterImageSubscriber(val imageView: ImageView) : BaseSubscriber<ResultPoster>() {
        override fun onSuccess(result: ResultPoster) {
            // The server list replaces the earlier candidates instead of being merged with them.
            shareImageList.clear()
            val imageCache = result.pictureList
            // The raw list, even a null or empty one, is saved before filtering, so a later
            // initShareImage starts from it.
            saveShareImageCache(imageCache)
            if (!imageCache.isNullOrEmpty()) {
                imageCache.forEach {
                    val pictureUrl = it.pictureInfo.picture
                    if (!pictureUrl.isNullOrEmpty()) {
                        val shareImage = ShareImage.fromNetwork(pictureUrl)
                        shareImageList.add(shareImage)
                    }
                }
            } else {
                shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
            }

            loadPosterImage(imageView)
        }

        /**
         * Left empty: if this is called, the list and the shown poster stay as they were.
         */
        override fun onFail(throwable: Throwable?) {

        }

        /**
         * An error leaves the default as the only candidate, so the next pick shows the bundled
         * image.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            shareImageList.clear()
            shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
            loadPosterImage(imageView)
        }
    }
}
