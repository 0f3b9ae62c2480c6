/*
 * Shows a check-in share poster and sends it to a chosen social platform. onCreate reads the
 * course type, share data and check-in id from the intent, fills in the user's name, avatar, stats
 * and QR code, and shows a poster picked at random from a cached list. It then refreshes that list
 * from the server. shareImageList and mShareImage are shared by initShareImage, getSharePoster,
 * loadPosterImage and getRandomShareImage. A tap on a platform button rebuilds the QR code, draws
 * layout_share into a PNG, hands the file to sharePic and records the share for standard and
 * morning-reading courses.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.bean.ResultPoster
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.bean.ShareImage
import com.telrilio.english.module.study.bean.UserShareQrcodeInfo
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.QRCodeUtil
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.onShareDestroy
import com.telrilio.english.utils.sharePic
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_checkin_share.*

import java.util.Random

/**
 * onClick handles the four platform button ids; layout_share taps only show or hide the bottom
 * button bar.
 */
class CheckInShareActivity:BaseActivity(), View.OnClickListener {

    /**
     * Stays null when the "study_info" extra is missing; onCreate then shows a toast and finishes.
     */
    var resultShareData: ResultShareData? = null
    private var courseType: CourseType = CourseType.STANDARD
    /**
     * Defaults to 0 when the extra is absent; it is sent with every recordShareNum call.
     */
    var checkinId:Int = 0

    /**
     * Set in onCreate. Shares can only start from later clicks, so it is assigned before
     * createShareImage reads it.
     */
    lateinit var mOnShareValidCallback: IShareValidCallback
    /**
     * A new path is built for each share attempt and read back once the save finishes.
     */
    var mSharePath: String? = null

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads. The course type travels as its
         * id and is turned back into a CourseType with CourseType.parse.
         */
        fun start(context: Context, courseType: CourseType, resultShareData: ResultShareData?, checkinId:Int) {
            val intent = Intent(context, CheckInShareActivity::class.java)
            intent.putExtra("data", courseType.id)
            // The cast picks the Parcelable overload of putExtra, so a null resultShareData can
            // still be stored.
            intent.putExtra("study_info", resultShareData as Parcelable?)
            intent.putExtra("checkin_id", checkinId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_checkin_share)

        courseType = CourseType.parse(intent.getIntExtra("data", 0))
        resultShareData = intent.getParcelableExtra("study_info")
        checkinId = intent.getIntExtra("checkin_id", 0)

        layout_share.setOnClickListener {
            changeBottomControl()
        }

        check_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Runs before the server request so a cached or default poster appears at once;
        // getSharePoster later replaces the list.
        initShareImage(iv_bg)

        // finish() does not return from onCreate, so the poster request and the callback setup
        // below still run when the data is missing.
        resultShareData?.run {
            initDataPreShare(this)
        } ?: let {
            ToastUtil.toast(this, "获取打卡数据失败")
            finish()
        }

        getSharePoster(iv_bg)


        // Passed to sharePic; when the share is reported valid it shows a success toast and closes
        // the screen.
        mOnShareValidCallback = object: IShareValidCallback {
            override fun onValid() {
                ToastUtil.toast(this@CheckInShareActivity, "分享成功")
                finish()
            }
        }
        iv_select_pic.setOnClickListener {
            // With one image, getRandomShareImage can only return that same image, so the tap is
            // ignored.
            if (shareImageList.size > 1) {
                loadPosterImage(iv_bg)
            }
        }
    }

    /**
     * Filled from the cache by initShareImage, then cleared and refilled by each getSharePoster
     * result.
     */
    private val shareImageList: ArrayList<ShareImage> = ArrayList()

    /**
     * The last poster picked; getRandomShareImage compares new draws against it to avoid showing
     * the same one twice in a row.
     */
    private var mShareImage: ShareImage = ShareImage.fromAssert(R.drawable.ic_default_poster)

    private fun initShareImage(imageView: ImageView) {
        val images = getShareImageCache()
        // If the cache has entries but every picture is empty, the list stays empty and
        // getRandomShareImage falls back to the default drawable.
        if (!images.isNullOrEmpty()) {
            images?.forEach {
                val picture = it.pictureInfo.picture
                if (!picture.isNullOrEmpty()) {
                    shareImageList.add(ShareImage.fromNetwork(picture))
                }
            }
        } else {
            shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
        }
        loadPosterImage(imageView)
    }

    /**
     * 点击切换分享按钮布局显示隐藏
     */
    private fun changeBottomControl() {
        // Each toggle also sets a matching slide-in or slide-out animation on the bar.
        if(layout_bottom_control.visibility != View.VISIBLE) {
            layout_bottom_control.visibility = View.VISIBLE
            layout_bottom_control.animation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in)
        } else {
            layout_bottom_control.visibility = View.GONE
            layout_bottom_control.animation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out)
        }

    }

    override fun onClick(v: View?) {
        //海报未加载出来时不能分享
        if(iv_bg.drawable == null) {
            ToastUtil.toast(this,"海报加载失败,换一张试试")
            return
        }

        when (v?.id) {
            R.id.layout_weixin -> {
                // The double-click check is keyed by button id, so a quick repeat tap on the same
                // button is dropped.
                if (ButtonUtils.isFastDoubleClick(R.id.layout_weixin)) return
                createShareImage(SHARE_MEDIA.WEIXIN)
            }
            R.id.layout_friend_circle -> {
                if (ButtonUtils.isFastDoubleClick(R.id.layout_friend_circle)) return
                createShareImage(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.layout_qq -> {
                if (ButtonUtils.isFastDoubleClick(R.id.layout_qq)) return
                createShareImage(SHARE_MEDIA.QQ)
            }
            R.id.layout_qq_zone -> {
                if (ButtonUtils.isFastDoubleClick(R.id.layout_qq_zone)) return
                createShareImage(SHARE_MEDIA.QZONE)
            }
        }
    }

    internal fun recordShareNum(type: Int) {
        // The response is ignored. Binding to DESTROY drops the request if the activity is
        // destroyed first.
        UserModel.recordShareNums(type, checkinId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : EmptySubscriber<Any>() {})
    }

    /**
     * 从接口获取分享海报列表
     */
    private fun getSharePoster(imageView: ImageView) {
        LessonModel.getSharePoster(courseType.id, 2)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object :BaseSubscriber<ResultPoster>() {
                    override fun onSuccess(result: ResultPoster) {
                        // Clearing first keeps cached entries from being listed twice. The raw
                        // list is saved even when it is null or empty.
                        shareImageList.clear()
                        val pictureLists = result.pictureList
                        saveShareImageCache(pictureLists)

                        if (!pictureLists.isNullOrEmpty()) {
                            pictureLists.forEach {
                                val picture = it.pictureInfo.picture
                                if (!picture.isNullOrEmpty()) {
                                    shareImageList.add(ShareImage.fromNetwork(picture))
                                }
                            }
                        } else {
                            shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
                        }

                        // With more than one entry this usually swaps the poster that
                        // initShareImage already showed.
                        loadPosterImage(imageView)



                    }
                    // Any error leaves only the default poster to pick from.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        shareImageList.clear()
                        shareImageList.add(ShareImage.fromAssert(R.drawable.ic_default_poster))
                        loadPosterImage(imageView)
                    }

                    override fun onFail(throwable: Throwable?) {

                    }
                })
    }

    private fun loadPosterImage(imageView: ImageView) {
        // mShareImage is updated before loading starts, so the next pick avoids this image even if
        // it fails to load.
        mShareImage = getRandomShareImage()
        // The poster is loaded on the io thread and set on the main thread. On error the default
        // drawable is shown, so onClick's null check passes afterwards.
        loadPoster(this, mShareImage)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Drawable> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: Drawable) {
                        imageView.setImageDrawable(t)
                    }

                    override fun onError(e: Throwable) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(this@CheckInShareActivity, R.drawable.ic_default_poster))
                    }
                })
    }

    /**
     * 从list中随机获取海报图片
     */
    private fun getRandomShareImage(): ShareImage {
        if (shareImageList.isEmpty()) return ShareImage.fromAssert(R.drawable.ic_default_poster)
        val size = shareImageList.size
        if (size > 1) {
            // The first draw may hit the current poster. For example, with three posters and A
            // showing, the loop keeps drawing until it gets something other than A. After six
            // redraws it returns whatever it drew last, even A.
            var index = Random().nextInt(size)
            var poster = shareImageList[index]
            var max = 0
            while (poster == mShareImage) {
                index = Random().nextInt(size)
                poster = shareImageList[index]
                max++
                if (max > 5) return shareImageList[index]
            }
            return shareImageList[index]
        }
        // A single entry is returned as is, even if it equals the current poster.
        return shareImageList[0]
    }


    /**
     * 初始化分享页面数据
     */
    private fun initDataPreShare(shareData: ResultShareData?) {
        // The synthetic views are reached through ?.run, so a missing view is skipped rather than
        // dereferenced.
        iv_avatar?.run {
            loadHeadImg(shareData?.userInfo?.avatar)
        }

        val name = shareData?.userInfo?.nickname
        tv_name?.run {
            text = if(TextUtils.isEmpty(name)) {
                "昵称为空"
            }else{
                name
            }
        }

        tv1?.run {
            // A missing check-in day count is shown as "0".
            text = shareData?.docardInfo?.docard_day?.toString() ?: 0.toString()
        }

        val studyTime = shareData?.docardInfo?.total_time ?: 0L
        // 999 分钟及以上按小时显示
        if (studyTime >= 59940) {
            val hour = studyTime/3600
            tv_total_time?.text = hour.toString()
            tv_total_time_unit?.text = "小时"
        } else {
            tv_total_time?.text = getStudyTime(studyTime.toLong()).toString()
            tv_total_time_unit?.text = "分钟"
        }
        tv3?.run {
            text = getStudyTime((shareData?.docardInfo?.study_time ?: 0).toLong()).toString()
        }
        // This preview QR always uses the WEIXIN media; createShareImage rebuilds it for the
        // platform actually chosen.
        createQCodeImageBitmap(SHARE_MEDIA.WEIXIN, shareData?.userShareQrcodeInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(bitmap: Bitmap) {
                        iv_qrcode?.run {
                            setImageBitmap(bitmap)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.toast(this@CheckInShareActivity, "生成二维码失败")
                    }
                })
    }

    /**
     * 生成二维码图片
     */
    private fun createQCodeImageBitmap(shareMedia: SHARE_MEDIA, userShareQrCodeInfo: UserShareQrcodeInfo?): Single<Bitmap> {
        // Any exception from createQRImage becomes onError, and a null bitmap becomes an
        // IllegalStateException, so subscribers never receive null. The image is an 80dp square.
        return Single.create<Bitmap> {
            var bitmap: Bitmap? = null
            try {
                bitmap = QRCodeUtil.createQRImage(getQCodeUrl(shareMedia, userShareQrCodeInfo),
                        ConvertUtils.dp2px(80f), ConvertUtils.dp2px(80f), null, null)
            } catch (e: Exception) {
                it.onError(e)
                return@create
            }
            if (bitmap != null) {
                it.onSuccess(bitmap)
            } else {
                it.onError(IllegalStateException())
            }
        }
    }

    /**
     * 生成分享图片
     */
    private fun createShareImage(plat: SHARE_MEDIA) {
        // The QR is rebuilt with the chosen platform and set on iv_qrcode before capture, so the
        // saved picture embeds the URL for that platform.
        createQCodeImageBitmap(plat, resultShareData?.userShareQrcodeInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(it: Bitmap) {
                        iv_qrcode?.run {
                            setImageBitmap(it)
                        }
                        // The bitmap matches layout_share's current size. A layout that has not
                        // been measured would have zero size, which Bitmap.createBitmap rejects.
                        val bitmap = Bitmap.createBitmap(layout_share.width, layout_share.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        // Shifting by the negative scroll offsets draws the part of the layout
                        // that is currently visible at the bitmap's origin.
                        canvas.translate((-layout_share.scrollX).toFloat(), (-layout_share.scrollY).toFloat())
                        layout_share.draw(canvas)
                        // The millisecond timestamp gives each share its own file name.
                        mSharePath = Constant.DIR_SHARE + System.currentTimeMillis() + ".png"
                        // Saving runs on the io thread and emits a single Boolean with no
                        // completion; a false result shows a toast and stops before sharing.
                        Observable.create<Boolean> { emitter ->
                            emitter.onNext(ImageUtils.save(bitmap, mSharePath, Bitmap.CompressFormat.PNG, true))
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ saved ->
                                    if (!saved) {
                                        ToastUtil.toast(this@CheckInShareActivity, "资源出错，请重试")
                                        return@subscribe
                                    }
                                    mSharePath?.run {
                                        if (this.isNotEmpty()) {
                                            sharePic(this@CheckInShareActivity, plat, this.toString(), mOnShareValidCallback)

                                            // Share counts are recorded as 1 for standard courses
                                            // and 3 for morning reading; other course types record
                                            // nothing.
                                            when(courseType) {
                                                CourseType.STANDARD -> {
                                                    recordShareNum(1)
                                                }
                                                CourseType.MORNING_READING->{
                                                    recordShareNum(3)
                                                }
                                                else -> {}
                                            }
                                        } else {
                                            ToastUtil.toast(this@CheckInShareActivity, "资源出错，请重试")
                                            finish()
                                        }
                                    } ?: let {
                                        ToastUtil.toast(this@CheckInShareActivity, "资源出错，请重试")
                                        finish()
                                    }
                                }, {
                                    // An exception while saving only shows a toast; the screen
                                    // stays open, unlike the null or empty path cases above.
                                    ToastUtil.toast(this@CheckInShareActivity, "资源出错，请重试")
                                })
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.toast(this@CheckInShareActivity, "生成二维码失败")
                    }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and passes this activity to onShareDestroy.
        onShareDestroy(this)
    }
}
