/*
 * Shows a full-screen dialog that builds a shareable check-in poster and sends it to WeChat chats
 * or Moments. The factory packs the series id, poster data and theme name into arguments, which
 * onCreate reads back before onViewCreated needs them. onViewCreated picks one random picture and
 * its paired HTML document, fills in the user's avatar, nickname and texts, and asks the server
 * for a QR image for the series. A share tap draws the share layout into a bitmap, writes it as
 * WebP on an IO thread, then shares the file from the main thread. Nothing is shared until the
 * layout has been measured, because the bitmap takes its size from the drawn view.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.ResultPoster
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.loadMiniProgram
import com.telrilio.english.utils.onShareDestroy
import com.telrilio.english.utils.sharePic
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.ProgressDialog
import com.tencent.smtt.sdk.WebView
import com.umeng.socialize.bean.SHARE_MEDIA

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Random

/**
 * Also acts as the click handler for both share buttons, so onClick dispatches by view id.
 */
class CheckInListenDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Poster data from the arguments; it may be null, and then the default poster is shown.
     */
    private var mResultPoster: ResultPoster? = null
    private var onClickCloseListener: OnClickCloseListener? = null

    private var mProgressDialog: ProgressDialog? = null
    /**
     * Path of the most recently saved share image; each share tap replaces it.
     */
    var mSharePath: String? = null
    lateinit var mOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * The -1 default never survives onCreate: getInt yields 0 for a missing key, and the elvis
     * also gives 0 when arguments are null.
     */
    private var seriesId = -1
    private var themeName = ""

    companion object {

        var TAG = "CheckInListenDialog"

        fun newInstance(
            seriesId: Int,
            posterDatas: ResultPoster?,
            themeName: String
        ): CheckInListenDialog {
            val dialog = CheckInListenDialog()
            val bundle = Bundle()
            // These keys must match the ones onCreate reads back.
            bundle.putInt("checkin_seriesid", seriesId)
            bundle.putParcelable("checkin_posterdata", posterDatas)
            bundle.putString("checkin_themename", themeName)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Kept only when the host context implements the interface; otherwise the field stays
        // null.
        if (context is OnClickCloseListener) {
            onClickCloseListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialogDark)
        seriesId = arguments?.getInt("checkin_seriesid") ?: 0
        themeName = arguments?.getString("checkin_themename") ?: ""
        mResultPoster = arguments?.getParcelable<ResultPoster>("checkin_posterdata")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_checkin_share_listen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.check_toolbar)
        toolbar.setNavigationOnClickListener { dismiss() }
        val web = requireView().findViewById<WebView>(R.id.webView)
        web.setBackgroundColor(Color.TRANSPARENT)
        // True only when the poster, its list and at least one entry all exist; a null poster,
        // null list or empty list takes the else branch.
        if (mResultPoster?.pictureList?.isNullOrEmpty() == false) {
            val rand = Random()
            // Index in 0 until size; for three pictures it is 0, 1 or 2, and the same index picks
            // the document below.
            val position = rand.nextInt(mResultPoster?.pictureList!!.size)
            Glide.with(requireContext())
                .load(mResultPoster?.pictureList!![position]?.pictureInfo?.picture)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The platform bar becomes visible whether the load fails or succeeds, so
                        // the share buttons never stay hidden. Returning false lets Glide still
                        // apply the error drawable.
                        requireView().findViewById<ConstraintLayout>(R.id.layout_platform)
                            ?.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false after this also lets Glide set the resource on the
                        // target itself.
                        requireView().findViewById<ImageView>(R.id.iv_pic)
                            ?.setImageDrawable(resource)
                        requireView().findViewById<ConstraintLayout>(R.id.layout_platform)
                            ?.visibility = View.VISIBLE
                        return false
                    }
                })
                .error(R.drawable.ic_default_poster)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(requireView().findViewById<ImageView>(R.id.iv_pic))

            val documents = mResultPoster?.documentList
            if (documents != null) {
                // getOrNull skips the document when the document list is shorter than the picture
                // list, leaving the WebView empty.
                val docRadom = documents.getOrNull(position)
                docRadom?.documentInfo?.document?.let {
                    if (it.isNotEmpty()) {
                        web.loadData(it, "text/html; charset=UTF-8", null)
                    }
                }
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_pic)
                .setImageResource(R.drawable.ic_default_poster)
            requireView().findViewById<ConstraintLayout>(R.id.layout_platform).visibility = View.VISIBLE
        }

        // init data
        initDataPreShare()
        // fetch url from net
        getCheckinQRUrl()

        // Stored in a field so the same instance can be referred to after registration.
        mOnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // places the avatar so that it overlaps the bottom edge of the picture
            override fun onGlobalLayout() {
                val viewWidth2 = requireView().findViewById<ImageView>(R.id.iv_pic).width
                JLog.d("CheckInListenDialog OnGlobalLayoutListener viewWidth2 = $viewWidth2")
                val viewHeight2 = requireView().findViewById<ImageView>(R.id.iv_pic).height
                JLog.d("CheckInListenDialog OnGlobalLayoutListener viewHeight2 = $viewHeight2")
                val iv = requireView().findViewById<CircleImageView>(R.id.iv_avatar)
                val lp = iv.layoutParams as ConstraintLayout.LayoutParams
                // Pulls the avatar up 24dp into the picture's bottom edge. For example, a
                // 600px-high picture at density 3 (24dp = 72px) gives a top margin of 528px. Once
                // placed, later layout passes leave it, so that layout settles.
                val top = viewHeight2 - ConvertUtils.dp2px(24f)
                if (lp.topMargin == top) return
                lp.topMargin = top
                requireView().findViewById<CircleImageView>(R.id.iv_avatar).layoutParams = lp
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_pic).viewTreeObserver.addOnGlobalLayoutListener(
            mOnGlobalLayoutListener
        )

        requireView().findViewById<TextView>(R.id.layout_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_wechat_circle)
            .setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The debounce is keyed per view id, so each button is throttled on its own.
            R.id.layout_wechat -> if (!ButtonUtils.isFastDoubleClick(R.id.layout_wechat)) {
                createShareImage(SHARE_MEDIA.WEIXIN)
            }
            R.id.layout_wechat_circle -> if (!ButtonUtils.isFastDoubleClick(R.id.layout_wechat_circle)) {
                createShareImage(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }
    }


    fun createShareImage(plat: SHARE_MEDIA) {
        // One progress dialog is created lazily and reused across share taps.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.Builder(requireContext()).cancelable(true).build()
        }
        mProgressDialog?.show()

        // RGB_565 stores two bytes per pixel and no alpha, so a 1080×1920 layout needs about 4 MB.
        // Any transparent area comes out opaque. A zero width or height here makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.layout_share).width,
            requireView().findViewById<ConstraintLayout>(R.id.layout_share).height,
            Bitmap.Config.RGB_565
        )
        val shareImgCanvas = Canvas(bitmap)
        // Shifting by the negative scroll offset draws the visible content at the bitmap's origin
        // instead of the unscrolled top.
        shareImgCanvas.translate(
            -requireView().findViewById<ConstraintLayout>(R.id.layout_share).scrollX.toFloat(),
            -requireView().findViewById<ConstraintLayout>(R.id.layout_share).scrollY.toFloat()
        )
        //再将内容填充到画布上
        requireView().findViewById<ConstraintLayout>(R.id.layout_share).draw(shareImgCanvas)

        val bmp = ConvertUtils.view2Bitmap(requireView().findViewById(R.id.layout_share))

        // A millisecond timestamp gives each save its own file name.
        mSharePath = Constant.DIR_SHARE + System.currentTimeMillis() + ".webp"
        // Saving runs on an IO thread, and the boolean result comes back on the main thread. The
        // trailing true asks ImageUtils to recycle the bitmap once it is written.
        Observable.create { emitter: ObservableEmitter<Boolean?> ->
            emitter.onNext(ImageUtils.save(bitmap, mSharePath, Bitmap.CompressFormat.WEBP, true))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                JLog.d(TAG, "onNext")
                if (mProgressDialog?.isShowing == true) {
                    mProgressDialog?.dismiss()
                }
                // A share is only attempted when the save reported success and a path is set.
                // Otherwise the user sees an error toast and the dialog closes.
                if (it == true && mSharePath?.isNotEmpty() == true) {
                    sharePic(requireActivity(), plat, mSharePath!!, object: IShareValidCallback {
                        override fun onValid() {
                            // The toast and the dismissal wait for the share callback to report a
                            // valid share.
                            ToastUtil.toast(requireActivity(), "分享成功")
                            dismiss()
                        }
                    })
                } else {
                    ToastUtil.toast(requireContext(), "资源出错，请重试")
                    dismiss()
                }
            }, {
                // On an error only the progress dialog is hidden, and the poster dialog stays open
                // for another try.
                if (mProgressDialog?.isShowing == true) {
                    mProgressDialog?.dismiss()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the window is stretched to full screen again after it returns.
        // It assumes the dialog already has a window.
        val window = requireDialog().window
        val windowParam = window!!.attributes
        windowParam.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParam.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = windowParam
    }

    //region 小程序二维码
    /**
     * fetch url from server
     */
    fun getCheckinQRUrl() {
        // This request shows its own progress dialog, separate from the one used for sharing.
        StudyModel
            .getCETShareData(seriesId)
            .subscribe(object : BaseSubscriber<JsonObject>(ProgressDialog(requireContext())) {
                override fun onSuccess(result: JsonObject) {
                    // Reads the image_url field of the response as the mini-program QR image
                    // address.
                    val miniProgramUrl = result["image_url"].asString // 获取小程序二维码图片地址

                    JLog.d("QQQ, $miniProgramUrl")
                    requireView().findViewById<ImageView>(R.id.iv_qrcode)
                        ?.loadMiniProgram(miniProgramUrl)
                }

                override fun onFail(throwable: Throwable?) {
                    // On failure the QR view is still passed to the loader, with no address.
                    requireView().findViewById<ImageView>(R.id.iv_qrcode)
                        ?.loadMiniProgram("")
                }
            })
    }
    //endregion

    //region 初始化数据
    fun initDataPreShare() {
        // Every field is null-tolerant, so a missing user leaves the avatar to the loader and
        // formats a null nickname.
        val userinfo = UserManager.getUserEntity(requireActivity())?.userInfo
        // avatar
        val iv = requireView().findViewById<CircleImageView>(R.id.iv_avatar)
        if (iv != null) {
            iv.loadHeadImg(userinfo?.avatar)
        }
        // name
        val name = userinfo?.nickname
        val contentString = SpannableString("正在参加 四六级稳赢计划")
        // Index 5 is just past the four-character prefix and its space. Colour and bold therefore
        // cover only the text after the space, up to the end.
        contentString.setSpan(
            ForegroundColorSpan(Color.BLACK),
            5,
            contentString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        contentString.setSpan(
            StyleSpan(Typeface.BOLD),
            5,
            contentString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_subtitle)?.text = contentString
        requireView().findViewById<TextView>(R.id.tv_username)?.text = getString(R.string.str_checkin_listen_username, name)
        // The theme name from the arguments fills the date line's format string.
        requireView().findViewById<TextView>(R.id.tv_date)?.text = getString(R.string.subtitle_checkin_listen, themeName)
    }
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        // Share cleanup is run against the host activity. The poster WebView's cache, disk files
        // included, is then cleared if a view is still reachable.
        onShareDestroy(requireActivity())
        view?.findViewById<WebView>(R.id.webView)?.clearCache(true)
    }
}
