/*
 * Copies a group code from the web page to the clipboard. When WeChat is installed, it builds a
 * dialog for opening WeChat, stores it in the activity's materialDialog field and shows it.
 * Otherwise it shows a not-installed toast.
 */
package com.telrilio.english.module.common

import android.text.TextUtils
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.utils.getOpenWeChatDialogGroup
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ClipboardUtil
import com.melmemex.utils.ToastUtil
import com.dorlaria.pay.wechat.WeChatManager

class CopyGroupCodeRunnable(private val jsInterface: WebViewActivity.JsInterface, private val code: String) : Runnable {
    override fun run() {
        JLog.d(jsInterface.activity.TAG, "copyGroupCode = $code")
        try {
            // An empty code and the literal text "undefined" both end in the same empty-code
            // toast, and nothing is copied.
            if (!TextUtils.isEmpty(code)) {
                if (code == "undefined") {
                    ToastUtil.toast(jsInterface.activity, "加群码为空")
                } else {
                    ClipboardUtil.copyToClipboard(jsInterface.activity, code)

                    //弹框提示去微信添加群
                    val weChatManager = WeChatManager.getInstance(jsInterface!!.activity)
                    if (weChatManager.isInstall) {
                        // The dialog is built from the iwxapi of the instance obtained with the
                        // application context, not from the instance checked just above.
                        jsInterface!!.activity.materialDialog = getOpenWeChatDialogGroup(jsInterface.activity, WeChatManager.getInstance(MyApp.getInstance()).iwxapi)
                        if (jsInterface!!.activity.materialDialog != null) {
                            jsInterface!!.activity.materialDialog!!.show()
                        }
                    } else {
                        ToastUtil.toast(jsInterface.activity, R.string.not_install_wechat)
                    }
                }
            } else {
                ToastUtil.toast(jsInterface.activity, "加群码为空")
            }
        } catch (e: Exception) {
            ToastUtil.toast(jsInterface.activity, "复制失败")
            CrashReportHelper.catchException(e, 102672)

        }
    }
}
