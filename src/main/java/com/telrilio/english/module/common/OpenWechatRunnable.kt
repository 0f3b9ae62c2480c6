/*
 * Logs the request, then launches the WeChat app through WeChatManager when it reports WeChat as
 * installed. Otherwise it shows a not-installed toast on the web page activity.
 */
package com.telrilio.english.module.common

import com.telrilio.english.R
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ToastUtil
import com.dorlaria.pay.wechat.WeChatManager

class OpenWechatRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        JLog.d(jsInterface.activity.TAG, "openWechat")
        val weChatManager = WeChatManager.getInstance(jsInterface.activity)
        if (weChatManager.isInstall) {
            WeChatManager.getInstance(jsInterface.activity).openWechatApp()
        } else {
            ToastUtil.toast(jsInterface.activity, R.string.not_install_wechat)
        }
    }

}
