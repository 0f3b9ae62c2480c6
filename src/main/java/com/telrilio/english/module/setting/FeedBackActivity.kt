/*
 * Shows the feedback screen, whose one action copies a displayed WeChat ID to the clipboard. After
 * the copy, it opens a prompt to switch to WeChat if that app is installed, and otherwise confirms
 * with a toast. A failure shows a toast and is reported to CrashReportHelper. The prompt is kept
 * in a field so that onDestroy can close it.
 */
package com.telrilio.english.module.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.utils.getOpenWeChatDialog
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ClipboardUtil
import com.melmemex.utils.ToastUtil
import com.dorlaria.pay.wechat.WeChatManager
import com.tencent.mm.opensdk.openapi.IWXAPI

class FeedBackActivity : BaseActivity() {
    companion object {
        /**
         * Launches this screen with no extras.
         */
        fun start(context:Context) {
            context.startActivity(Intent(context,FeedBackActivity::class.java))
        }
    }
    /**
     * Holds the open-WeChat prompt from the click until onDestroy; it stays null while WeChat is
     * not installed.
     */
    private var materialDialog: MaterialDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setNavigationBack(findViewById<Toolbar>(R.id.login_toolbar))
        findViewById<TextView>(R.id.btn_copy_weChatID).setOnClickListener {
            var tvWeChat = findViewById<TextView>(R.id.tv_weChat_id)
            var weChatID = tvWeChat.text.toString()
            try {
                ClipboardUtil.copyToClipboard(this, weChatID)
                if (WeChatManager.getInstance(this).isInstall) {
                    val iwxapi: IWXAPI = WeChatManager.getInstance(this).iwxapi
                    materialDialog = getOpenWeChatDialog(this, iwxapi)
                    materialDialog?.show()
                } else {
                    ToastUtil.toast(this, R.string.copy_wechatId_success)
                }

            } catch (e: Exception) {
                ToastUtil.toast(this, "复制失败")
                CrashReportHelper.catchException(e, 102672)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a prompt that is still showing, so it is not left attached to the destroyed
        // activity's window.
        materialDialog?.dismiss()
    }
}
