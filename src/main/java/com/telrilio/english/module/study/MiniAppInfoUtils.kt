/*
 * Top-level helpers that open a WeChat mini program after the user confirms, and that offer an
 * app-store update. gotoMiniApp needs both a MiniAppInfo and an installed WeChat. It then shows a
 * confirm dialog whose positive button builds a WXLaunchMiniProgram request and sends it.
 * gotoWordExamMiniApp picks the app ID from BuildConfig.env and hands off to gotoMiniApp. Both
 * dialogs ignore outside taps and back, so only a button closes them.
 */
package com.telrilio.english.module.study

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.BuildConfig
import com.telrilio.english.R
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.jiongbull.jlog.JLog
import com.melmemex.utils.IntentUtil
import com.melmemex.utils.ToastUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * 跳转小程序
 */
fun gotoMiniApp(context: Context, miniAppInfo: MiniAppInfo?): MaterialDialog? {
    // A dialog is returned only when WeChat is installed. Both toast paths return null, so callers
    // must accept null.
    if (null != miniAppInfo) {
        JLog.e("miniAppInfo", miniAppInfo.page_url.toString())
        var manager = com.dorlaria.pay.wechat.WeChatManager.getInstance(context)
        if (manager.isInstall) {
            // Nothing is sent to WeChat unless the user presses the positive button. Cancel does
            // nothing.
            return getRemindMiniAppDialog(context) { dialog, which ->
                val req = WXLaunchMiniProgram.Req()
                req.userName = miniAppInfo.appId // 填小程序原始id
                req.path = miniAppInfo.page_url // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = miniAppInfo.type// 可选打开 开发版，体验版和正式版
                com.dorlaria.pay.wechat.WeChatManager.getInstance(context).iwxapi.sendReq(req)
            }
        } else {
            ToastUtil.toast(context, R.string.not_install_wechat)
        }
    } else {
        ToastUtil.toast(context, "跳转微信小程序失败")
    }
    return null
}

/**
 * 跳转考试小程序
 */
fun gotoWordExamMiniApp(context: Context): MaterialDialog? {
    var miniApp = MiniAppInfo("<RELEASE_MINI_APP_ID>", "/pages/index/index")
    // Any env value other than exactly "release" switches to the test mini program. Both choices
    // open the same page path.
    if (BuildConfig.env != "release") {
        miniApp = MiniAppInfo("<TEST_MINI_APP_ID>", "/pages/index/index")
    }
    return gotoMiniApp(context, miniApp)
}

//弹窗 提示更新
fun getRemindUpdateDialog(context: Context): MaterialDialog {
    // The dialog is shown right away and also returned. The negative button has no handler, so it
    // only closes the dialog.
    return MaterialDialog.Builder(context)
            .title("请升级到最新版本~")
            .content("跳转到应用商店?")
            .positiveText("确定")
            .negativeText("取消")
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .onPositive { dialog, which -> IntentUtil.openMarket(context) }
            .show()
}

//弹窗 提示打开
fun getRemindMiniAppDialog(context: Context, singleButtonCallback: MaterialDialog.SingleButtonCallback): MaterialDialog {
    // The caller's callback runs on the positive button, and the message begins with the app's own
    // name.
    return MaterialDialog.Builder(context)
            .title("提醒").content(context.getString(R.string.app_name) + "想要打开微信小程序?\n确认跳转到微信?")
            .positiveText("确定")
            .negativeText("取消")
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .onPositive(singleButtonCallback)
            .show()
}
