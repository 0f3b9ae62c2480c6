/*
 * Copies a WeChat id from the web page to the clipboard. It then shows a dialog for opening
 * WeChat, stored in the activity's materialDialog field, or, when WeChat is not installed, only
 * toasts that the id was copied.
 */
package com.telrilio.english.module.common

import android.text.TextUtils
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.utils.getOpenWeChatDialog
import com.melmemex.utils.ClipboardUtil
import com.melmemex.utils.ToastUtil
import com.dorlaria.pay.wechat.WeChatManager

class CopyWechatRunnable(private val jsInterface: WebViewActivity.JsInterface, private val weChatId: String) : Runnable {
    override fun run() {
        try {
            // An empty id and the literal "undefined" are both rejected with the same empty-id
            // toast before anything is copied.
            if (!TextUtils.isEmpty(weChatId)) {
                if (weChatId == "undefined") {
                    ToastUtil.toast(jsInterface.activity, "微信号为空")
                } else {
                    ClipboardUtil.copyToClipboard(jsInterface.activity, weChatId)

                    //弹框提示打开微信
                    val weChatManager = WeChatManager.getInstance(jsInterface!!.activity)
                    if (weChatManager.isInstall) {
                        jsInterface!!.activity.materialDialog = getOpenWeChatDialog(jsInterface.activity, WeChatManager.getInstance(MyApp.getInstance()).iwxapi)
                        if (jsInterface!!.activity.materialDialog != null) {
                            jsInterface!!.activity.materialDialog!!.show()
                        }
                    } else {
                        ToastUtil.toast(jsInterface.activity, R.string.copy_wechatId_success)
                    }
                }
            } else {
                ToastUtil.toast(jsInterface.activity, "微信号为空")
            }
        } catch (e: Exception) {
            ToastUtil.toast(jsInterface.activity, "复制失败")
            CrashReportHelper.catchException(e, 102672)

        }
    }
}
