/*
 * Shows a web page in an X5 WebView and links it to native features: payment, sharing, saving
 * images, and jumps to other screens or mini programs. The companion start helpers pass the launch
 * URL and flags as intent extras. handleIntentData reads them once in onCreate, loads the page,
 * picks a toolbar menu and decides whether long-press image saving is on. Page scripts call the
 * JsInterface bridge registered as "Android"; each call is moved to the UI thread, and
 * handleJsResponse routes a parsed JsResponse by its code to the payment, share, mini-program or
 * page-opening handlers. Network calls are bound to the DESTROY lifecycle event, and onDestroy
 * releases the WebView, dialogs, download and media scanner, and may post a GoStudyEvent.
 */
package com.telrilio.english.module.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeTabEvent
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.PayWordEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.business.bean.CreatePackageExtroInfo
import com.telrilio.english.module.common.bean.JsResponse
import com.telrilio.english.module.common.bean.PayInfo
import com.telrilio.english.module.common.bean.ShareInfo
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.LessonExamEntity
import com.telrilio.english.module.lesson.exam.LevelTestParam
import com.telrilio.english.module.study.BottomShareDialog
import com.telrilio.english.module.study.ShareListener
import com.telrilio.english.module.study.SharePlatform
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.getRemindUpdateDialog
import com.telrilio.english.module.study.gotoMiniApp
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.bean.WordActivity
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.appendToken
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.appendUserId
import com.telrilio.english.utils.onShareActivityResult
import com.telrilio.english.utils.onShareDestroy
import com.telrilio.english.utils.sharePic
import com.telrilio.english.utils.toInt
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.download.DownloadListener
import com.melmemex.download.DownloadManager
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.FileUtils
import com.melmemex.utils.OnPhotoSaveListener
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.getBase64FromWebView
import com.melmemex.utils.saveBase64Image
import com.dorlaria.pay.PayException
import com.dorlaria.pay.PayListener
import com.dorlaria.pay.PayPlatform
import com.dorlaria.pay.alipay.AliPayAsyncTask
import com.dorlaria.pay.wechat.PayHandler
import com.dorlaria.pay.wechat.WeChatManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.functions.Consumer
import java.io.File
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * webview的一个复写类
 */
class WebViewActivity : BaseActivity(), ShareListener, BottomShareDialog.ShareListener {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Nothing in this file assigns this dialog; onDestroy dismisses it when it is non-null.
     */
    internal var materialDialog: MaterialDialog? = null
    /**
     * Filled from the LEVEL_TEST_PARAM extra only when the NORMAL_HTML extra is present;
     * startTestSummary is the launcher that supplies it.
     */
    internal var levelTestParam: LevelTestParam? = null

    private var remindUpdateDialog: MaterialDialog? = null
    /**
     * Set to true by onPageFinished; reloads leave it true.
     */
    private var isLoadCompleted: Boolean = false
    private var qRCodeDialog: MaterialDialog? = null
    /**
     * The hit-test result confirmed in the save dialog; it is kept as a field because
     * saveImageToLocal and downloadImage may be called again by EasyPermissions after a permission
     * grant, with no argument.
     */
    private var mResult: WebView.HitTestResult? = null
    /**
     * Created only for pages that allow QR-code saving; it registers saved files with the media
     * store so the system gallery lists them, and onDestroy disconnects it.
     */
    private var mediaScannerConnection: MediaScannerConnection? = null
    /**
     * Pages reach the bridge as window.Android under this name.
     */
    val JsInterface_NAME = "Android"
    /**
     * Set by handleIntentData for the QR-code and group pages; when it stays false, no long-press
     * listener or media scanner is installed.
     */
    private var needSaveQRCode = false
    private var downloadManager: DownloadManager? = null
    /**
     * When true, gotoStudy only closes this screen and opens no MainActivity.
     */
    private var mBuyfromcourselistpage: Boolean = false
    /**
     * -1 means none; onDestroy posts GoStudyEvent only for a positive id.
     */
    private var mAddGroupCourseId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_webview)
        // The WebView id comes from the com.melmemex.share R class, not from the app's own R.
        webView = findViewById(com.melmemex.share.R.id.webView)
        webView?.setHorizontalScrollBarEnabled(false)//水平不显示
        webView?.setVerticalScrollBarEnabled(false) //垂直不显示
        webView?.getX5WebViewExtension()?.setScrollBarFadingEnabled(false)
        // Must run after webView is found, because initSetting dereferences it with !!. It must
        // also run before handleIntentData calls loadUrl, so that the clients and the JS bridge
        // are in place for the first page.
        initSetting()
        progressBar = findViewById(R.id.webview_ProgressBar)
        // Runs after progressBar is found, because the refresh menu installed here shows that bar.
        handleIntentData()
    }

    /**
     * Everything depends on the NORMAL_HTML extra; without it no page loads and needSaveQRCode
     * stays false.
     */
    fun handleIntentData() {
        if (intent.hasExtra(NORMAL_HTML)) {
            levelTestParam = intent.getParcelableExtra(LEVEL_TEST_PARAM)
            val linkUrl = intent.getStringExtra(NORMAL_HTML)
            mBuyfromcourselistpage = intent.getBooleanExtra(BUYFROMCOURSELISTPAGE, false)
            mAddGroupCourseId = intent.getIntExtra(ADDGROUPCOURSEID, -1)
            // The page loads first; the prefix checks that follow only add side requests, menus
            // and listeners.
            webView?.loadUrl(linkUrl)
            // The discount and invite pages fetch the data for the share picture ahead of time, so
            // the later picture share has something to send.
            if (linkUrl.startsWith(Constant.StaticHtml.DISCOUNT) || linkUrl.startsWith(Constant.StaticHtml.INVITE)) {
                // 首充与邀请返现获取分享url
                getInviteShareUrl()
            }

            // Three page prefixes enable long-press saving; every other URL leaves it off.
            if (linkUrl.startsWith(Constant.StaticHtml.SHARE_READING_QCODE) || linkUrl.startsWith(Constant.StaticHtml.ADD_GROUP)) {
                needSaveQRCode = true
            } else if(linkUrl.startsWith(Constant.StaticHtml.CODE_GROUP)) {
                needSaveQRCode = true
            }

            // Exactly one of three menus is inflated. The gift page gets a history item that opens
            // a new WebViewActivity on the history page, with the token added to its URL.
            if (linkUrl.startsWith(Constant.StaticHtml.SEND_GIFY_ISHOW_ACTIVITY)) {
                toolbar.inflateMenu(R.menu.menu_exchange_history)
                toolbar.setOnMenuItemClickListener {
                    var intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra(NORMAL_HTML, Constant.StaticHtml.GIFY_ISHOW_ACTIVITY_HISTORY.appendToken())
                    this@WebViewActivity.startActivity(intent)
                    true
                }
            } else if (linkUrl.startsWith(Constant.StaticHtml.MY_ACCOUNT)) {
                toolbar.inflateMenu(R.menu.menu_my_account)
                // Only the my_account item opens the account-detail page and reports the click as
                // consumed; any other item id returns false.
                toolbar.setOnMenuItemClickListener {
                    when(it.itemId) {
                        R.id.my_account -> {
                            start(this, Constant.StaticHtml.ACCOUNT_DETAIL.appendTokenAndUserId())
                        }
                    }
                    return@setOnMenuItemClickListener when(it.itemId) {
                        R.id.my_account -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }

                }
            } else {
                // The default refresh menu shows the bar and hides the WebView; onProgressChanged
                // shows the WebView again when loading reaches 100.
                toolbar.inflateMenu(R.menu.menu_refresh)
                toolbar.setOnMenuItemClickListener {
                    progressBar?.visibility = View.VISIBLE
                    webView?.visibility = View.INVISIBLE
                    webView?.reload()
                    true
                }
            }
        }
        if (needSaveQRCode) {
            // Only IMAGE_TYPE hits open the save dialog and consume the long press. Returning
            // false lets the WebView handle links and text as usual.
            webView?.setOnLongClickListener { v ->
                val result = webView?.hitTestResult
                // 如果是图片类型或者是带有图片链接的类型
                if (result != null) {
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                        JLog.e("长按保存图片", result.type.toString() + ":  " + result.getExtra());
                        showSaveQRCodeDialog(result)
                        return@setOnLongClickListener true
                    }
                }
                return@setOnLongClickListener false
            }
            // Connected here so the scanner is ready before any save finishes; the matching
            // disconnect is in onDestroy.
            mediaScannerConnection = MediaScannerConnection(this, MediaScanConnectionClient())
            mediaScannerConnection?.connect()

        }
    }

    /**
     * Both save paths check and request read and write storage access together.
     */
    private val perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The 104 here matches the request code given to requestPermissions below, so EasyPermissions
     * calls this method again once access is granted.
     */
    @AfterPermissionGranted(104)
    private fun saveImageToLocal() {
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Used for non-http image sources: the hit-test extra (the image source) is handed to
            // getBase64FromWebView, and the result is written by saveBase64Image.
            saveBase64Image(getBase64FromWebView(mResult?.extra), object : OnPhotoSaveListener {
                override fun onPhotoSaveSuccess(file: File) {
                    // Scanning the new file makes it appear in the gallery without a media rescan.
                    mediaScannerConnection?.scanFile(file.absolutePath, FileUtils.getMimeType(file))
                    ToastUtil.toast(this@WebViewActivity, "已成功保存到系统相册")
                }

                override fun onPhotoSaveFail() {
                    ToastUtil.toast(this@WebViewActivity, "保存失败")
                }
            })
        } else {
            EasyPermissions.requestPermissions(this,
                    "${getString(R.string.app_name)}需要访问系统相册", 104, *perms)
        }
    }

    /**
     * Same permission round trip as saveImageToLocal, this time keyed by request code 105.
     */
    @AfterPermissionGranted(105)
    private fun downloadImage() {
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // A new DownloadManager replaces any earlier one, so onDestroy cancels only the most
            // recent download.
            downloadManager = DownloadManager()
            downloadManager?.setDownloadListener(object : DownloadListener {
                override fun onProgress(percent: Int) {

                }

                override fun downloadSuccess(file: File?) {
                    // A random UUID name keeps each save from overwriting earlier ones; the .png
                    // extension is fixed whatever the image format.
                    val name = UUID.randomUUID().toString() + ".png"
                    val dest = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name)
                    // renameTo moves the downloaded file into DCIM and returns false when the move
                    // cannot be done, which leads to the failure toast, as does a null file.
                    if (file != null && file.renameTo(dest)) {
                        mediaScannerConnection?.scanFile(dest.absolutePath, FileUtils.getMimeType(file))
                        ToastUtil.toast(this@WebViewActivity, "已成功保存到系统相册")
                    } else {
                        ToastUtil.toast(this@WebViewActivity, "保存失败")
                    }
                }

                override fun downloadFail(exception: Throwable?) {
                    ToastUtil.toast(this@WebViewActivity, "保存失败")
                }
            })
            if (downloadManager != null) {
                downloadManager?.downloadFile(this, mResult?.extra)
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "${getString(R.string.app_name)}需要访问系统相册", 105, *perms)
        }
    }

    /**
     * Any denial, for either request code, tells the user to grant access in system settings.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        ToastUtil.toast(this, "权限申请失败,请到设置里手动打开")
    }

    /**
     * mResult is set only when the user confirms, so cancelling leaves the earlier selection
     * untouched.
     */
    private fun showSaveQRCodeDialog(result: WebView.HitTestResult) {
        qRCodeDialog = MaterialDialog.Builder(this)
                .title(getString(R.string.remind))
                .content("是否保存图片到系统相册?")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive { dialog, which ->
                    mResult = result
                    when {
                        // Sources that start with http or https are downloaded. Anything else, for
                        // example a data: URI, goes to saveImageToLocal for base64 decoding.
                        result.extra.startsWith("http") || result.extra.startsWith("https") -> downloadImage()
                        else -> saveImageToLocal()
                    }
                }
                .build()
        qRCodeDialog?.show()
    }

    /**
     * js里面调用 window.Android.postMessage(JSON.stringify(message));
     **/
    inner class JsInterface {
        /**
         * Gives the runnables access to the enclosing activity through the bridge they receive.
         */
        val activity get() = this@WebViewActivity

        @JavascriptInterface
        fun postMessage(response: String) {
            JLog.e("postMessage", response)
            runOnUiThread(PostMessageRunnable(this, response))
        }

        @JavascriptInterface
        fun goStudy() {
            runOnUiThread(GoStudyRunnable(this))
        }

        @JavascriptInterface
        fun onTokenInvalid() {
            // TokenInvalidRunnable is passed as a single object, not built per call, so it gets no
            // bridge reference.
            runOnUiThread(TokenInvalidRunnable)
        }

        @JavascriptInterface
        fun getGoalLevel(level: Int) {
            JLog.e("getGoalLevel", "选择的Level:$level")
            runOnUiThread(GetGoalLevelRunnable(this, level))
        }

        @JavascriptInterface
        fun copyWechat(weChatId: String?) {
            // A null id from the page becomes an empty string, so the runnable never gets null.
            runOnUiThread(CopyWechatRunnable(this, weChatId ?: ""))
        }

        /**
         * initSetting registers a single JsInterface, so this value lasts across page loads and
         * reloads within the activity.
         */
        var mLessonExamEntity: LessonExamEntity? = null

        @JavascriptInterface
        fun testStart() {
            runOnUiThread(TestStartRunnable(this))
        }

        @JavascriptInterface
        fun resumeExam() {
            runOnUiThread(ResumeExamRunnable(this))
        }

        @JavascriptInterface
        fun submitReport() {
            runOnUiThread(SubmitReportRunnable(this))
        }

        @JavascriptInterface
        fun tryTestAgain() {
            runOnUiThread(TryTestAgainRunnable(this))
        }

        @JavascriptInterface
        fun copyGroupCode(code: String) {
            runOnUiThread(CopyGroupCodeRunnable(this, code))
        }

        @JavascriptInterface
        fun openWechat() {
            runOnUiThread(OpenWechatRunnable(this))
        }


        @JavascriptInterface
        fun closeWindow() {
            runOnUiThread(CloseWindowRunnable(this))
        }

        @JavascriptInterface
        fun onShareListenLesson(packageId: String) {
            // Starts at 0; text that fails to parse throws NumberFormatException, which is caught
            // and leaves 0 as the id sent on.
            var packgeId = 0
            try {
                packgeId = packageId.toInt()
            } catch (e: NumberFormatException) {
            }
            runOnUiThread(ShareListenLessonRunnable(this, packgeId))
        }

        @JavascriptInterface
        fun onCannotCheckin(dayNums: Int) {
            runOnUiThread(CannotCheckinRunnable(this, dayNums))
        }
    }

    // 按js消息的code分发处理
    internal fun handleJsResponse(jsResponse: JsResponse) {
        when (jsResponse.code) {
            31, 32 -> handleShare(jsResponse)
            // The mini-program info is passed as is, even when message or miniAppInfo is null.
            88 -> gotoMiniApp(this, jsResponse.message?.miniAppInfo)
            100, 102 -> gotoPay(jsResponse)
            200 -> dealWithShare(jsResponse)
            201 -> handlePay(jsResponse)
            202 -> handleOpenPage(jsResponse)
        }
    }

    /**
     * Codes 100 and 102 share one listener. Success posts PayEvent(false) and moves to the bought
     * course; an error only closes the progress dialog; a cancel also reports "cancel" for the
     * order to the server.
     */
    private fun gotoPay(jsResponse: JsResponse) {
        // The order number is read before payment starts, so the cancel callback can report that
        // exact order later.
        var orderCode = jsResponse.message?.out_trade_no

        var payListener = object : PayListener {
            override fun onSuccess(payPlatform: PayPlatform?) {
                dismissProgressDialog()
                EventBus.getDefault().post(PayEvent(false))
                ToastUtil.toast(this@WebViewActivity, "购买成功，快去学习吧")
                gotoStudy(jsResponse.message?.course_id)
                JLog.e("aliPayAsyncTask", "onSuccess")
            }

            override fun onError(payPlatform: PayPlatform?, payException: PayException?) {
                JLog.e("aliPayAsyncTask", "onError  " + payException)
                dismissProgressDialog()
            }

            override fun onCancel(payPlatform: PayPlatform?) {
                dismissProgressDialog()
                handlePaySync(orderCode, "cancel")
                JLog.e("aliPayAsyncTask", "onCancel")
            }
        }
        // Code 100 uses the Alipay task. Code 102 checks the WeChat install, registers PayHandler
        // with the listener and then sends the request, so the payment result can reach the
        // listener.
        when (jsResponse.code) {
            100 -> {
                val aliPayAsyncTask = AliPayAsyncTask(this)
                aliPayAsyncTask.setPayListener(payListener)
                aliPayAsyncTask.execute(jsResponse.message?.alipayInfo)
            }
            102 -> {
                WeChatManager.getInstance(this).register()
                if (!WeChatManager.getInstance(this).isInstall()) {
                    ToastUtil.toast(this, R.string.not_install_wechat)
                    // Returning here skips the progress dialog, so nothing is left open to
                    // dismiss.
                    return
                }
                getProgressDialog().show()
                WeChatManager.getInstance(this).registerHandler(PayHandler(payListener))
                WeChatManager.getInstance(this).register()
                WeChatManager.getInstance(this).iwxapi.sendReq(jsResponse.message?.wechatPayInfo?.toPayReq())
            }
        }

    }

    /**
     * Without payInfo nothing happens. Unlike gotoPay, success keeps the user on this page and
     * branches on scence; payMethord 1 means Alipay, 2 means WeChat, and other values do nothing.
     */
    private fun handlePay(jsResponse: JsResponse) {
        var payInfo: PayInfo = jsResponse.payInfo ?: return
        val orderCode = jsResponse.message?.out_trade_no
        // A scence of 1 marks the word-module payment; any other value, including 0, takes the
        // general success branch.
        var scence = jsResponse.scence
        val payListener = object : PayListener {
            override fun onSuccess(payPlatform: PayPlatform?) {
                dismissProgressDialog()
                if (scence != 1) {//支付成功
                    EventBus.getDefault().post(PayEvent(false))
                    ToastUtil.toast(this@WebViewActivity, "支付成功")
                } else {
                    //单词模块支付大赢家
                    webView?.clearCache(true)
                    // The cache is cleared first because the cache mode prefers cached copies, so
                    // without it the reload could show the old state.
                    webView?.reload()
                    JLog.e("handlePay", "Constant.PayScene.WORD_ACTIVITY")
                    EventBus.getDefault().post(PayWordEvent())
                    ToastUtil.toast(this@WebViewActivity, "恭喜你成功参加活动")
                }
                JLog.e("aliPayAsyncTask", "onSuccess")
            }

            override fun onError(payPlatform: PayPlatform?, payException: PayException?) {
                JLog.e("aliPayAsyncTask", "onError  $payException")
                dismissProgressDialog()
            }

            override fun onCancel(payPlatform: PayPlatform?) {
                dismissProgressDialog()
                handlePaySync(orderCode, "cancel")
                JLog.e("aliPayAsyncTask", "onCancel")
            }
        }
        when (payInfo.payMethord) {
            1 -> {
                // A null or empty Alipay order string shows a failure toast instead of starting
                // the task.
                if (payInfo.alipayInfo.isNullOrEmpty()) {
                    ToastUtil.toast(this, "获取支付信息失败")
                } else {
                    val aliPayAsyncTask = AliPayAsyncTask(this)
                    aliPayAsyncTask.setPayListener(payListener)
                    aliPayAsyncTask.execute(payInfo.alipayInfo)
                }
            }
            2 -> {
                WeChatManager.getInstance(this).register()
                if (!WeChatManager.getInstance(this).isInstall()) {
                    ToastUtil.toast(this, R.string.not_install_wechat)
                    return
                }
                // The WeChat install check runs before this null check, so a missing app is
                // reported even when the pay info is also missing.
                if (payInfo.wechatPayInfo != null) {
                    getProgressDialog().show()
                    WeChatManager.getInstance(this).registerHandler(PayHandler(payListener))
                    WeChatManager.getInstance(this).register()
                    WeChatManager.getInstance(this).iwxapi.sendReq(payInfo.wechatPayInfo?.toPayReq())
                } else {
                    ToastUtil.toast(this, "获取支付信息失败")
                }
            }
        }
    }

    private fun dealWithShare(jsResponse: JsResponse) {
        // With no shareInfo, no dialog is shown; the scence is passed on to the dialog with the
        // share data.
        val shareInfo = jsResponse.shareInfo ?: return
        BottomShareDialog.newInstance(jsResponse.scence, shareInfo).show(supportFragmentManager, BottomShareDialog.TAG)
    }

    /**
     * BottomShareDialog.ShareListener callback. The install check runs first, then a null
     * shareInfo is dropped. Only type 1 attaches a web card (URL, title, thumbnail, description);
     * other types call share() with no media attached.
     */
    override fun onShare(sharePlatform: SHARE_MEDIA, scene: Int, shareInfo: ShareInfo?) {
        if (!UMShareAPI.get(this).isInstall(this@WebViewActivity, sharePlatform)) {
            when (sharePlatform) {
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> ToastUtil.toast(this@WebViewActivity, "您还没有安装微信")
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE -> ToastUtil.toast(this@WebViewActivity, "您还没有安装QQ")
                else -> ToastUtil.toast(this@WebViewActivity, "您还没有安装该App")
            }
            return
        }
        shareInfo ?: return
        ShareAction(this@WebViewActivity).setPlatform(sharePlatform).apply {
            if (shareInfo.type == 1) {
                val web = UMWeb(shareInfo.url)
                web.title = shareInfo.title//标题
                web.setThumb(UMImage(this@WebViewActivity, shareInfo.thumbImage))  //缩略图
                web.description = shareInfo.description//描述
                withMedia(web)
            }
        }.setCallback(ShareCallback()).share()
    }

    private fun handleShare(jsResponse: JsResponse) {
        // The invite count is recorded before the platform is chosen, so codes 31 and 32 both
        // count.
        recordInviteNums()
        // Both codes share picture type 1, so they go through the ShareListener onShare that sends
        // mInviteSharePicPath.
        when (jsResponse.code) {
            32 -> onShare(1, SharePlatform.WECHAT)//微信好友
            31 -> onShare(1, SharePlatform.WECHAT_CIRCLE)//朋友圈
        }
    }

    /**
     * Type 1 handles only the "/index/ishow_course" path. Type 2 opens a mini program when
     * miniAppId is set, and otherwise maps a path to a native screen; for example, type 2, no
     * miniAppId and path "wordbook/index" closes this page and switches to the word tab.
     */
    private fun handleOpenPage(jsResponse: JsResponse) {
        val pageInfo = jsResponse.pageInfo ?: return
        when (pageInfo.type) {
            1 -> {
                when (pageInfo.path) {
                    "/index/ishow_course" -> {
                        EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_word))
                        finish()
                    }
                }
            }
            2 -> {
                // When miniAppId is set but path is empty, nothing happens; the native routes are
                // tried only when miniAppId is empty.
                if (!pageInfo.miniAppId.isNullOrEmpty()) {
                    if (!pageInfo.path.isNullOrEmpty()) {
                        val miniAppInfo = MiniAppInfo(pageInfo.miniAppId, pageInfo.path)
                        gotoMiniApp(this, miniAppInfo)
                    }
                } else if (!pageInfo.path.isNullOrEmpty()) {
                    when (pageInfo.path) {
                        "ishow/learningoverview" -> {
                            finish()
                            EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                        }
                        "ishow/learninglist" -> {
                            finish()
                            EventBus.getDefault().post(GoStudyEvent(CourseType.STANDARD.id))
                        }
                        "wordbook/index" -> {
                            finish()
                            EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_word))
                        }
                        "wordbook/activity" -> {
                            getWordActivity()
                        }
                        else -> showRemindUpdateDialog()
                    }
                }
            }
        }
    }

    fun showRemindUpdateDialog() {
        // Kept in a field so onDestroy can dismiss it.
        remindUpdateDialog = getRemindUpdateDialog(this)
    }

    private fun getWordActivity() {
        // Opens the word-activity page only when the server status is 1 or 2; a missing activity
        // or status defaults to 0 and does nothing. For example, status 2 with id 7 opens
        // WORD_ACTIVITY with the token, user id and "&id=7" added.
        WordModel.wordApi.getWordActivity()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<WordActivity>(getProgressDialog(false)) {
                    override fun onSuccess(t: WordActivity?) {
                        val status: Int = t?.wordplanActivityInfo?.status ?: 0
                        val id: Int = t?.wordplanActivityInfo?.id ?: 0
                        if (status == 1 || status == 2) {
                            val link =
                                    "${Constant.StaticHtml.WORD_ACTIVITY.appendTokenAndUserId()}&id=$id"
                            start(this@WebViewActivity, link)
                        }
                    }
                })
    }

    /**
     * Finishes first. Unless the purchase started from the course list page, it then opens
     * MainActivity and posts GoStudyEvent for a real course id; null or -1 opens MainActivity
     * without the event.
     */
    private fun gotoStudy(courseId: Int?) {
        finish()
        if (!mBuyfromcourselistpage) {
            MainActivity.start(this)
            if (courseId != null && courseId != -1) EventBus.getDefault().post(GoStudyEvent(courseId))
        }
    }

    /**
     * Sets up the engine, the chrome and page clients, the JS bridge and the download handling
     * before any URL loads.
     */
    protected fun initSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        // Throws if the layout had no WebView, since the value is forced with !!.
        val webSettings = webView!!.getSettings()
        // 支持JS
        webSettings?.setJavaScriptEnabled(true)
        webSettings?.setJavaScriptCanOpenWindowsAutomatically(true)
        // 加载网络图片
        webSettings?.setBlockNetworkImage(false)
        // 启用缓存
        webSettings?.setCacheMode(WebSettings.LOAD_DEFAULT)
        // The second setCacheMode call replaces the first, so LOAD_CACHE_ELSE_NETWORK is the mode
        // in use: cached copies are used whenever present.
        webSettings?.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        webSettings?.setUseWideViewPort(true)
        webSettings?.setLoadWithOverviewMode(true)
        webSettings?.setDomStorageEnabled(true)
        webSettings?.setUseWideViewPort(true)
        webSettings?.setSupportZoom(true)
        webSettings?.setGeolocationEnabled(true)//设置定位的权限为true
        webSettings?.setMixedContentMode(0)
        this.webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar hides and the WebView is shown again after an INVISIBLE refresh;
                // below 100 the bar reappears only if it had been hidden.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                    webView?.visibility = View.VISIBLE
                } else {
                    if (progressBar != null && View.GONE == progressBar?.visibility) {
                        progressBar?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                // Empty titles are skipped so the toolbar keeps its previous title.
                if (!TextUtils.isEmpty(title)) {
                    setCenterTitle(title)
                }
            }
        }
        this.webView?.webViewClient = object : WebViewClient() {
            // tel links open the dialer. An http or https link to a host other than the launch
            // URL's host opens outside the app. Links on the same host, and any other scheme, go
            // to the default handling.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var uri = Uri.parse(url)
                JLog.e("webview", "shouldOverrideUrlLoading:" + url)
                // 如果是拨打电话的链接
                when (uri.scheme) {
                    "tel" -> {
                        var intent = Intent(Intent.ACTION_DIAL, uri)
                        startActivity(intent)
                        return true
                    }
                    // Another site opens in the browser, away from this page's JavaScript bridge.
                    "http", "https" -> if (uri.host != Uri.parse(intent.getStringExtra(NORMAL_HTML)).host) {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                isLoadCompleted = true
                JLog.e("webview", "onPageFinished:" + url)

                // Sets the toolbar from the finished page's title too, in case onReceivedTitle did
                // not fire.
                var title = view.title

                if (TextUtils.isEmpty(title).not()) {
                    setCenterTitle(title)
                }
            }


        }
        // A single bridge object is registered here and kept for the WebView's lifetime.
        webView?.addJavascriptInterface(JsInterface(), JsInterface_NAME)
        // Downloads are not handled in-app; the URL goes to a browsable ACTION_VIEW intent.
        webView?.setDownloadListener(object : com.tencent.smtt.sdk.DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }

        })
    }

    override fun onBackPressed() {
        // Back steps through the page history first and closes the activity only when no history
        // is left.
        if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Tells the server the final state of an order, used here for cancels. The empty paySyncError
     * swallows failures, so a failed sync is silent.
     */
    private fun handlePaySync(orderCode: String?, payState: String) {
        CommonModel.commApi
                .paysync(orderCode, payState)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(PaySyncConsumer, paySyncError)
    }

    /**
     * ShareListener callback for picture shares: only shareType 1 is handled. The picture at
     * mInviteSharePicPath goes to WeChat friends or Moments, and a toast appears when the share
     * helper reports it valid.
     */
    override fun onShare(shareType: Int, sharePlatform: SharePlatform) {
        val shareCallback = object : IShareValidCallback {
            override fun onValid() {
                JLog.d(TAG, "share onValid")
                ToastUtil.toast(this@WebViewActivity, "分享成功")
            }
        }
        when (shareType) {
            1 -> {//显示分享图片
                when (sharePlatform) {
                    SharePlatform.WECHAT -> {//分享给微信好友
                        sharePic(this@WebViewActivity, SHARE_MEDIA.WEIXIN, mInviteSharePicPath, shareCallback)
                        // The share count is sent right after sharePic is called, not from
                        // onValid, so it is recorded even when the share is not completed.
                        recordShareNums(5)//后台记录分享
                    }
                    SharePlatform.WECHAT_CIRCLE -> {//分享给朋友圈
                        sharePic(this@WebViewActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mInviteSharePicPath, shareCallback)
                        recordShareNums(6)//后台记录分享
                    }
                }
            }
        }
    }

    /**
     * On success, posts PayEvent(true), then finishes and moves to the course through gotoStudy,
     * which calls finish once more.
     */
    internal fun getCourseByShare(course_package_id: Int) {
        CommonModel.commApi
                .getCourseByShare(course_package_id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<CreatePackageExtroInfo>() {
                    override fun onSuccess(result: CreatePackageExtroInfo) {
                        ToastUtil.toast(this@WebViewActivity, "购买成功，快去学习吧")
                        EventBus.getDefault().post(PayEvent(true))
                        finish()
                        gotoStudy(result.course_id)
                    }
                })
    }

    /**
     * The local path of the invite share picture; it is internal so code outside this class in the
     * module can read and set it.
     */
    internal var mInviteSharePicPath: String = ""
    /**
     * Empty error consumers catch request failures so that RxJava never raises an unhandled-error
     * exception for them.
     */
    private val paySyncError = Consumer<Throwable> { }
    private val recordShareNumsSuccess = Consumer<HttpResult<Any>> { }
    private val recordShareNumsError = Consumer<Throwable> { }
    fun getInviteShareUrl() {
        // Not switched to the main thread here, unlike the other requests; it is bound to DESTROY,
        // so the subscriber gets nothing after the activity is gone.
        StudyModel.getShareData(2, 1)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(InviteShareUrlSubscriber(this))
    }

    /**
     * type 5:微信好友  6:朋友圈
     */
    private fun recordShareNums(type: Int) {
        // Success and failure are both thrown away by empty consumers.
        UserModel.recordShareNums(type)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(recordShareNumsSuccess, recordShareNumsError)
    }

    private fun recordInviteNums() {
        // EmptySubscriber receives the result, so the count is sent without any feedback to the
        // user.
        UserModel.recordInviteNums()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(EmptySubscriber())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the share SDK so it can finish platform callbacks.
        onShareActivityResult(this, requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView with the activity, so page timers and media do not run in the
        // background.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are dismissed before the activity goes away, so no window is left attached to
        // it.
        if (qRCodeDialog != null) {
            qRCodeDialog?.dismiss()
        }
        if (remindUpdateDialog != null) {
            remindUpdateDialog?.dismiss()
        }
        if (webView != null) {
            webView?.clearCache(true)
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.destroy()
            webView = null
        }
        downloadManager?.cancel()
        mediaScannerConnection?.disconnect()
        mediaScannerConnection = null
        materialDialog?.dismiss()
        onShareDestroy(this)
        // Pages opened by launceAddGroupPage carry a course id, so closing them sends the user to
        // study that course.
        if (mAddGroupCourseId > 0) {
            EventBus.getDefault().post(GoStudyEvent(mAddGroupCourseId))
        }
    }

    /**
     * Opens a second instance of this activity on the group-code page. A null id appears literally
     * as "null" in the query, for example "&course_package_id=null".
     */
    private fun launceAddGroupPage(course_package_id: Int? = null, course_id: Int? = null) {
        var intent = Intent(this@WebViewActivity, WebViewActivity::class.java)
        var link = Constant.StaticHtml.GROUP_CODE.appendUserId() + "&course_package_id=" + course_package_id + "&course_id=" + course_id
        intent.putExtra(NORMAL_HTML, link)
        intent.putExtra(ADDGROUPCOURSEID, course_id)
        startActivity(intent)
    }

    /**
     * Intent extra keys shared by the launchers and handleIntentData.
     */
    companion object {
        val NORMAL_HTML = "normal_html"
        private const val LEVEL_TEST_PARAM = "LevelTestParam"
        val TEST_SUMMARY = "test_summary"
        val BUYFROMCOURSELISTPAGE = "buyfromcourselistpage"
        val ADDGROUPCOURSEID = "addgroupcourseid"
        /**
         * A null or empty URL returns before anything starts, so callers get no error for an empty
         * link.
         */
        fun start(context: Context, linkUrl: String?, buyfromcourselistpage: Boolean? = false) {
            var intent = Intent(context, WebViewActivity::class.java)
            if (linkUrl == null || linkUrl.isEmpty()) {
                return
            }
            intent.putExtra(NORMAL_HTML, linkUrl)
            intent.putExtra(BUYFROMCOURSELISTPAGE, buyfromcourselistpage)
            context.startActivity(intent)
        }

        /**
         * Builds the exam-summary URL from the result id, current level (0 when levelTestParam is
         * null), source flag and changed-test flag; with a null levelTestParam the isfrom part
         * reads "null".
         */
        fun startTestSummary(context: Context, resultId: Int, levelTestParam: LevelTestParam?, hasChangeTest: Boolean) {
            var intent = Intent(context, WebViewActivity::class.java)
            val link = Constant.StaticHtml.EXAM_END.appendTokenAndUserId() + "&testid=" + resultId + "&currentLevel=" + (levelTestParam?.currentLevel
                    ?: 0) + "&isfrom=" + levelTestParam?.isFromSummary?.toInt() + "&isover=" + hasChangeTest.toInt()
            JLog.e("startTestSummary", link)
            intent.putExtra(NORMAL_HTML, link)
            intent.putExtra(TEST_SUMMARY, true)
            intent.putExtra(LEVEL_TEST_PARAM, levelTestParam)
            context.startActivity(intent)
        }

        /**
         * Unlike start, there is no empty-URL check and no course-list flag, so gotoStudy opens
         * MainActivity after a purchase.
         */
        fun startActivityForResult(activity: Activity, linkUrl: String, requestCode: Int) {
            var intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(NORMAL_HTML, linkUrl)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
