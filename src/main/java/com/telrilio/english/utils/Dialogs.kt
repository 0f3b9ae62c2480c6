/*
 * Builds, without showing, confirmation dialogs whose confirm button opens the WeChat app through
 * the given IWXAPI, while cancel just closes. The two builders differ only in their message text,
 * and each returns a new dialog that the caller must show.
 */
package com.telrilio.english.utils

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.tencent.mm.opensdk.openapi.IWXAPI

fun getOpenWeChatDialog(activity: Activity, wxApi: IWXAPI): MaterialDialog? {
    val dialog = MaterialDialog.Builder(activity)
            .title(R.string.remind)
            .content(R.string.ask_open_wechat)
            .positiveText(R.string.confirm)
            .negativeText(R.string.cancel)
            .onPositive() { _, _ ->
                wxApi.openWXApp()
            }
            .build()
    return dialog
}


/**
 * Same as above, but asks about the WeChat group.
 */
fun getOpenWeChatDialogGroup(activity: Activity, wxApi: IWXAPI): MaterialDialog? {
    val dialog = MaterialDialog.Builder(activity)
            .title(R.string.remind)
            .content(R.string.ask_open_wechat_group)
            .positiveText(R.string.confirm)
            .negativeText(R.string.cancel)
            .onPositive() { _, _ ->
                wxApi.openWXApp()
            }
            .build()
    return dialog
}
