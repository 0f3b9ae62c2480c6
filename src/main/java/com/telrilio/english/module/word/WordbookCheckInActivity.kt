/*
 * Shows a check-in screen for a finished wordbook and turns a poster view into a shared image.
 * start packs the wordbook, progress and share data as extras, and onCreate reads them back.
 * onCreate then fills the visible header and the poster holder, and loads a QR code into the
 * poster. Each share button regenerates the QR code for its platform and draws the poster view
 * into a bitmap. The inherited generatePosterImage turns that bitmap into a file, whose path goes
 * to sharePic. Subscriptions from the share chains collect in shareDisposables, which onDestroy
 * disposes.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.checkin.getQCodeUrl
import com.telrilio.english.module.word.bean.WordBookProgress
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.sharePic
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.ToastUtil
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_wordbook_checkin.*

import java.io.File

class WordbookCheckInActivity : BaseSharePosterActivity() {

    /**
     * Pixel size of the QR bitmap. It is read from resources in onCreate before the first
     * generateQcode call, and every share click reuses it.
     */
    private var wordbookQrcodeSize: Int = 0

    private lateinit var wordBookSharePosterViewHolder: WordBookSharePosterViewHolder

    private var resultShareData: ResultShareData? = null
    private var wordbookInfo: WordbookInfo? = null
    private var wordBookProgress: WordBookProgress? = null

    /**
     * Holds the subscriptions of the share chains, so that disposing it stops results from being
     * delivered to this screen after it is destroyed.
     */
    private val shareDisposables = CompositeDisposable()

    companion object {
        // All three arguments may be null. The extra keys used here must match the ones onCreate
        // reads back, or the screen opens with empty data.
        fun start(
            context: Context,
            wordbookInfo: WordbookInfo?,
            wordBookProgress: WordBookProgress?,
            resultShareData: ResultShareData?
        ) {
            val intent = Intent(context, WordbookCheckInActivity::class.java)
            intent.putExtra("WORDBOOK", wordbookInfo)
            intent.putExtra("study_info", resultShareData)
            intent.putExtra("wordBookProgress", wordBookProgress)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_wordbook_checkin)
        setNavigationBack(check_toolbar, R.drawable.ic_close_black)

        resultShareData = intent.getParcelableExtra("study_info")
        wordbookInfo = intent.getParcelableExtra("WORDBOOK")
        wordBookProgress = intent.getParcelableExtra("wordBookProgress")
        wordBookSharePosterViewHolder = WordBookSharePosterViewHolder(this)
        // The holder is created and filled before any poster image or QR code is set on it,
        // because the later poster and QR calls all go through it.
        wordBookSharePosterViewHolder.init(resultShareData, wordbookInfo, wordBookProgress)

        val corners = RoundedCorners(resources.getDimension(R.dimen.corner_word_book_cover).toInt())
        val options = RequestOptions()
            .placeholder(R.drawable.wordbook_fail_image)
            .error(R.drawable.wordbook_fail_image)
            .transform(CenterCrop(), corners)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this).load(wordbookInfo?.photo).apply(options).into(iv_wordbook_cover)

        // A missing word count shows as 0.
        tv_wordbook_name.text =
            "${wordbookInfo?.title}${wordbookInfo?.word_num ?: 0}词的学习，打卡记录自己每一次的坚持和进步吧！"
        iv_avatar.loadHeadImg(resultShareData?.userInfo?.avatar)

        // Without progress, the finish date falls back to Unix time 0 rather than failing.
        tv_finish_data.text = "于" + DataFormatUtil.formatUnixTime(
            wordBookProgress?.finishDate ?: 0,
            "yyyy年MM月dd日"
        ) + "完成"

        val posterImageView = wordBookSharePosterViewHolder.getPosterImageView()
        initShareImage(posterImageView)
        getSharePoster(posterImageView, wordbookInfo)

        // This must be set before the generateQcode call below and before any share click, because
        // both pass it as the QR size.
        wordbookQrcodeSize = resources.getDimension(R.dimen.wordbook_qrcode_size).toInt()

        btn_qq_zone.setOnClickListener {
            onClickShare(SHARE_MEDIA.QZONE)
        }
        btn_qq.setOnClickListener {
            onClickShare(SHARE_MEDIA.QQ)

        }
        btn_wechat_circle.setOnClickListener {
            onClickShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        btn_wechat.setOnClickListener {
            onClickShare(SHARE_MEDIA.WEIXIN)
        }
        // Puts a QR code built from the plain share URL into the poster when the screen first
        // shows. Errors are ignored, so the poster keeps no code until a share click succeeds.
        generateQcode(resultShareData?.userShareQrcodeInfo?.qrcode_url, wordbookQrcodeSize)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Bitmap> {
                override fun onSuccess(t: Bitmap) {
                    wordBookSharePosterViewHolder.setQcodeImage(t)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Rebuilds the QR code from a platform-specific URL and writes it into the poster, and only
     * then renders and shares the poster, so the shared image carries the code for the chosen
     * platform. The work runs on the io scheduler and results return on the main thread, where
     * views may be touched.
     */
    private fun onClickShare(shareMedia: SHARE_MEDIA) {
        generateQcode(
            getQCodeUrl(shareMedia, resultShareData?.userShareQrcodeInfo),
            wordbookQrcodeSize
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Bitmap> {
                override fun onSuccess(t: Bitmap) {
                    wordBookSharePosterViewHolder.setQcodeImage(t)
                    generatePosterImage(shareMedia)
                }

                override fun onSubscribe(d: Disposable) {
                    shareDisposables.add(d)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.toast(this@WordbookCheckInActivity, "生成二维码失败")
                }
            })

    }

    private fun generatePosterImage(shareMedia: SHARE_MEDIA) {
        // Lay out the poster view off-screen at a fixed size and draw it into a bitmap
        val posterView = wordBookSharePosterViewHolder.getPosterView()
        val height = resources.getDimension(R.dimen.word_poster_height).toInt()
        val width = resources.getDimension(R.dimen.word_poster_width).toInt()
        // Measuring with EXACTLY specs and then calling layout gives the view real bounds at the
        // poster size; draw only paints within the bounds that layout sets.
        posterView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        posterView.layout(0, 0, posterView.measuredWidth, posterView.measuredHeight)
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Painting white first makes any transparent parts of the poster come out white in the
        // ARGB_8888 bitmap.
        canvas.drawColor(Color.WHITE)
        posterView.draw(canvas)

        // The bitmap is written to a file on the io scheduler, and the file's absolute path is
        // what sharePic takes.
        generatePosterImage(bitmap)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<File> {
                override fun onSuccess(t: File) {
                    sharePic(
                        this@WordbookCheckInActivity,
                        shareMedia,
                        t.absolutePath,
                        object : IShareValidCallback {
                            // Only a share reported as valid shows the success toast and closes
                            // the screen.
                            override fun onValid() {
                                ToastUtil.toast(this@WordbookCheckInActivity, "分享成功")
                                finish()
                            }
                        })
                }

                override fun onSubscribe(d: Disposable) {
                    shareDisposables.add(d)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.toast(this@WordbookCheckInActivity, "生成海报失败")
                }
            })
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy cuts off pending share QR and poster callbacks, so they
        // do not toast or touch the views of a destroyed activity.
        shareDisposables.dispose()
        super.onDestroy()
    }
}
