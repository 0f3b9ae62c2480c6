/*
 * Builds the check-in share screen. It shows a card with the user's avatar, nickname, QR code and
 * check-in figures. It also shows a chosen HTML text in a WebView and a chosen background picture,
 * and can share a screenshot of the card to WeChat or WeChat Moments. Header data comes from the
 * launching intent or from getCheckinData. Text and picture choices are shown first from a disk
 * cache and then refreshed by getSharePoster, which rewrites that cache. The activity's
 * curSelectIndex decides which bottom-sheet list is open and which icons are highlighted, and the
 * bottom-sheet callback resets it on collapse. Sharing draws layout_share into a bitmap, saves it
 * on an IO thread, then shares on the main thread and records the share.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.appcompat.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.DocumentList
import com.telrilio.english.module.study.bean.PictureList
import com.telrilio.english.module.study.bean.ResultPoster
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.QRCodeUtil
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.onShareDestroy
import com.telrilio.english.utils.sharePic
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import java.text.NumberFormat

import kotlinx.android.synthetic.main.activity_checkin_share1.*

/** 打卡分享界面
 */
class CheckInShareActivity1 : BaseActivity(), View.OnClickListener {

    // Wraps bottomSheetLayout in onCreate; onClick expands or collapses it to show or hide the
    // word and picture lists.
    lateinit var mBottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    // Path of the most recent saved screenshot, rebuilt on every createShareImage call and read
    // back in that call's result handler.
    var mSharePath: String? = null

    // Passed to sharePic; its onValid shows a success toast and closes the screen. It is assigned
    // at the end of onCreate, before any share button can run.
    lateinit var mOnShareValidCallback: IShareValidCallback

    lateinit var mWordsAdapter: ShareWordsSelectAdapter
    lateinit var mPicsAdapter: SharePicsSelectAdapter

    // Header data from the intent; when it is null, getCheckinData fetches it instead.
    var resultShareData: ResultShareData? = null
    // Disk-cache keys for the JSON text and picture lists, written by getSharePoster and read at
    // startup.
    private val CACHEKEY_WORD = "cachekey_word"
    private val CACHEKEY_PIC = "cachekey_pic"

    private var courseType = CourseType.STANDARD//课程类型
    // Sent with recordShareNums so the server can tie the share to this check-in; it is 0 when the
    // intent carries none.
    var checkinId: Int = 0//打卡id

    // start packs courseType as its id plus the share data and check-in id under the keys that
    // onCreate reads back. Passing null share data makes the screen fetch it itself.
    companion object {
        /**
         * 分享界面
         * @param courseType  课程类型
         * @param resultShareData 分享参数对象
         */
        fun start(context: Context, courseType: CourseType, resultShareData: ResultShareData?, checkinId: Int) {
            val intent = Intent(context, CheckInShareActivity1::class.java)
            intent.putExtra("data", courseType.id)
            intent.putExtra("study_info", resultShareData)
            intent.putExtra("checkin_id", checkinId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_checkin_share1)
        // A missing "data" extra reads as 0, which CourseType.parse then maps.
        courseType = CourseType.parse(intent.getIntExtra("data", 0))
        resultShareData = intent.getParcelableExtra("study_info")
        checkinId = intent.getIntExtra("checkin_id", 0)

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout)
        // Collapsing the sheet by drag or by code resets curSelectIndex to -1, so both icons
        // return to normal.
        mBottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    curSelectIndex = -1
                    toggleIcon()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        val toolbar = findViewById<Toolbar>(R.id.check_toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // When the intent already has the data, the header is filled at once with no request.
        if (resultShareData != null) {
            initDataPreShare(resultShareData!!)
        } else {
            getCheckinData()
        }
        // A transparent WebView lets iv_bg show through behind the chosen text.
        webView.setBackgroundColor(Color.TRANSPARENT)
        mWordsAdapter = ShareWordsSelectAdapter()
        mPicsAdapter = SharePicsSelectAdapter()
        // Fills both adapters from the cache before the network answers. Gson turns a null cached
        // string into a null list, which setData passes on.
        setData(Gson().fromJson<MutableList<DocumentList>>(CacheDiskUtils.getInstance().getString(CACHEKEY_WORD), object : TypeToken<List<DocumentList>>() {

        }.type),
                Gson().fromJson<MutableList<PictureList>>(CacheDiskUtils.getInstance().getString(CACHEKEY_PIC), object : TypeToken<List<PictureList>>() {

                }.type)
        )
        mWordsAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                mWordsAdapter.apply {
                    // The adapter's own curSelectIndex marks the chosen item and is separate from
                    // the activity's panel index. notifyDataSetChanged redraws the highlight.
                    curSelectIndex = i
                    notifyDataSetChanged()
                }
                // Shows the chosen document's HTML in the card.
                webView.loadData(mWordsAdapter.data[mWordsAdapter.curSelectIndex].documentInfo.document, "text/html; charset=UTF-8", null)
            }
        })

        mPicsAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                mPicsAdapter.apply {
                    curSelectIndex = i
                    notifyDataSetChanged()
                }
                // Loads the chosen picture's URL into iv_bg as the card background.
                Glide.with(this@CheckInShareActivity1).load(mPicsAdapter.data[mPicsAdapter.curSelectIndex].pictureInfo.picture).into(iv_bg)

            }
        })

        //请求分享相关数据
        getSharePoster()

        // Assigned last in onCreate; createShareImage is only reached after a click, when this is
        // already set.
        mOnShareValidCallback = object : IShareValidCallback {
            override fun onValid() {
                ToastUtil.toast(this@CheckInShareActivity1, "分享成功")
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the word icon while the word panel is open (index 0) closes it. Otherwise
            // the same RecyclerView is switched to a vertical word list and the sheet is opened.
            R.id.iv_select_word -> {
                if (curSelectIndex == 0) {
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    curSelectIndex = -1
                } else {
                    curSelectIndex = 0
                    recyclerView.also {
                        it.layoutManager = LinearLayoutManager(this)
                        it.adapter = mWordsAdapter
                        // Removes the spacing decoration the picture list may have added, so it
                        // does not carry over into the word list.
                        if (it.itemDecorationCount > 0) {
                            recyclerView.removeItemDecorationAt(0)
                        }
                    }
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            // The picture panel reuses the RecyclerView as a horizontal list. It removes any old
            // decoration before adding one, so spacing never stacks after repeated toggles.
            R.id.iv_select_pic -> {
                if (curSelectIndex == 1) {
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    curSelectIndex = -1
                } else {
                    curSelectIndex = 1
                    iv_select_pic.setImageResource(R.drawable.ic_select_pic_active)
                    iv_select_word.setImageResource(R.drawable.ic_select_word_normal)
                    recyclerView.also {
                        it.layoutManager = LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false)
                        it.adapter = mPicsAdapter
                        if (it.itemDecorationCount > 0) {
                            recyclerView.removeItemDecorationAt(0)
                        }
                        recyclerView.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(6f), ConvertUtils.dp2px(5f), 0))
                    }
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

            }
            R.id.iv_share_wechat -> {
                // isFastDoubleClick is keyed by the button id, so a quick second tap does not
                // create and share a second screenshot.
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_share_wechat)) {
                    createShareImage(SHARE_MEDIA.WEIXIN)
                }
            }

            R.id.iv_share_friend -> {
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_share_friend)) {
                    createShareImage(SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            }
        }
        // Runs after every click, so icons follow curSelectIndex, including the -1 set when a
        // panel is closed here.
        toggleIcon()
    }

    // Panel state: -1 means no panel, 0 the word list and 1 the picture list. toggleIcon ignores
    // any other value.
    var curSelectIndex = -1

    /**
     * 切换图标显示
     */
    fun toggleIcon() {
        when (curSelectIndex) {
            0 -> {//选词语
                iv_select_word.setImageResource(R.drawable.ic_select_word_active)
                iv_select_pic.setImageResource(R.drawable.ic_select_pic_normal)
            }
            1 -> {//选图片
                iv_select_pic.setImageResource(R.drawable.ic_select_pic_active)
                iv_select_word.setImageResource(R.drawable.ic_select_word_normal)
            }
            -1 -> {//未选择
                iv_select_word.setImageResource(R.drawable.ic_select_word_normal)
                iv_select_pic.setImageResource(R.drawable.ic_select_pic_normal)
            }
        }
    }

    /** 记录分享 1 标准课程  3早晨读课程 ***/
    fun recordShareNums(type: Int) {
        // The type is 1 for standard and 3 for morning-reading courses, as createShareImage picks.
        // A failure is dropped and does not affect the share already made.
        UserModel.recordShareNums(type, checkinId).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ }, { t: Throwable? ->
        })
    }

    /**请求打卡分享相关数据***/
    fun getCheckinData() {
        // Runs only when the intent had no share data. The result fills the header the same way
        // the intent data does.
        StudyModel.getShareData(3, courseType.id).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<ResultShareData>() {
            override fun onSuccess(result: ResultShareData) {
                initDataPreShare(result)
            }
        })
    }

    fun getSharePoster() {
        LessonModel.getSharePoster(courseType.id).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<ResultPoster>() {
            override fun onSuccess(result: ResultPoster) {
                // Stores both lists as JSON so the next launch can show them before this request
                // finishes.
                CacheDiskUtils.getInstance().put(CACHEKEY_WORD, Gson().toJson(result.documentList))
                CacheDiskUtils.getInstance().put(CACHEKEY_PIC, Gson().toJson(result.pictureList))
                val tv_nums = findViewById<TextView>(R.id.tv_nums)//分享人数
                // Fills the share-count string resource with the number from the response.
                tv_nums.text = getString(R.string.share_finished, result.shareNumberInfo.number)//设置人数
                setData(result.documentList, result.pictureList)

            }
        })
    }

    // Used for both cached and fresh lists. After updating the adapters, it shows the item at each
    // adapter's current selection, and only when that list is not empty.
    fun setData(documentList: List<DocumentList>?, pictureList: List<PictureList>?) {
        mWordsAdapter?.setData(documentList)
        mPicsAdapter?.setData(pictureList)
        val mListDocument = mWordsAdapter.data
        if (mListDocument.isNotEmpty()) {
            webView.loadData(mListDocument[mWordsAdapter.curSelectIndex].documentInfo.document, "text/html; charset=UTF-8", null)
        }
        val mListPics = mPicsAdapter.data
        if (mListPics.isNotEmpty()) {
            Glide.with(this@CheckInShareActivity1).load(mListPics[mPicsAdapter.curSelectIndex].pictureInfo.picture).into(iv_bg)
        }
    }

    /**
     * 打卡分享前的数据填充
     */
    fun initDataPreShare(shareData: ResultShareData) {
        val userInfo = shareData.userInfo
        // The safe calls skip the header views when they are absent.
        iv_avatar?.let {
            loadHeadImg(it as ImageView, userInfo?.avatar)
        }
        //用户信息
        userInfo?.nickname.let {
            // When the nickname is null or empty, the placeholder text is shown instead.
            tv_name?.text = if (TextUtils.isEmpty(userInfo?.nickname)) "昵称为空" else it
        }


        // Renders qrcode_url as an 80dp-by-80dp QR bitmap.
        iv_qrcode?.let {
            (it as ImageView).setImageBitmap(QRCodeUtil.createQRImage(shareData.userShareQrcodeInfo.qrcode_url, ConvertUtils.dp2px(80f), ConvertUtils.dp2px(80f), null, null))
        }

        //打卡数据
        tv1?.apply { setText(shareData.docardInfo.docard_day.toString()) }
        // Formats rank_rate as a percent in the default locale; for example, 0.85 becomes "85%".
        tv2?.apply { setText(NumberFormat.getPercentInstance().format(shareData.docardInfo.rank_rate)) }
        // Shows study_time divided by 60.
        tv3?.apply { setText((shareData.docardInfo.study_time / 60).toString()) }
    }

    /**
     * 生成分享图片并分享
     */
    fun createShareImage(plat: SHARE_MEDIA) {

        //截屏生成bitmap
        val width = layout_share.width
        // Needs layout_share to be laid out already, since createBitmap throws when the width or
        // height is 0.
        val height = layout_share.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Shifts by the negative scroll offset so the drawn content lines up with the bitmap's
        // origin.
        canvas.translate((-layout_share.scrollX).toFloat(), (-layout_share.scrollY).toFloat())
        layout_share.draw(canvas)

        //保存bitmap到SD卡

        mSharePath = Constant.DIR_SHARE + System.currentTimeMillis() + ".png"
        // The save runs on an IO thread, and the result is handled on the main thread, where
        // sharing and toasts need to run. The final true in ImageUtils.save asks the library to
        // recycle the bitmap after writing.
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                //此处耗时操作，可用于存图
                //将Bitmap转换成图片地址
                val b = ImageUtils.save(bitmap, mSharePath, Bitmap.CompressFormat.PNG, true)
                emitter.onNext(b)
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()) //订阅在IO线程
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) //观察在主线程
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean?) {
                        //保存成功后调用微信分享
                        if (b == true && mSharePath != null && mSharePath!!.isNotEmpty()) {
                            // Shares the saved file first. Then only standard and morning-reading
                            // courses record a share; other course types record nothing.
                            sharePic(this@CheckInShareActivity1, plat, mSharePath!!, mOnShareValidCallback)
                            if (courseType == CourseType.STANDARD) {
                                recordShareNums(1)
                            } else if (courseType == CourseType.MORNING_READING) {
                                recordShareNums(3)
                            }
                        } else {
                            // When the save reports false, the screen shows an error and closes
                            // rather than sharing a missing file.
                            ToastUtil.toast(this@CheckInShareActivity1, "资源出错，请重试")
                            finish()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        //保存失败，可用于提示存图失败
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the activity to onShareDestroy on teardown, then clears the WebView cache, disk
        // files included.
        onShareDestroy(this)
        if (webView != null) {
            webView.clearCache(true)

        }
    }
}
