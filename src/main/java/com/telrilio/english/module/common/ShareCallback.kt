package com.telrilio.english.module.common

import com.telrilio.english.crash.CrashReportHelper
import com.jiongbull.jlog.JLog
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Result listener of the web page's share card; it only logs, like the picture share in ShareUtil.
 */
class ShareCallback : UMShareListener {
    override fun onStart(share_media: SHARE_MEDIA) {
        JLog.d("share onStart")
    }

    override fun onResult(share_media: SHARE_MEDIA) {
        JLog.d("share onResult")
    }

    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        JLog.e("UMShareAPI", throwable)
        CrashReportHelper.catchException(throwable, 105360)
    }

    override fun onCancel(share_media: SHARE_MEDIA) {
        JLog.d("share onCancel")
    }
}
