/*
 * Shares a local image file to a social platform through the share SDK, and passes the host
 * activity's result and destroy events to that SDK. sharePic first checks that the target app is
 * installed. If it is, sharePic builds an image, with a thumbnail from the same file, and starts a
 * share whose listener logs each stage. That listener calls onValid only on a successful result,
 * and on error shows a toast and reports the throwable. If the app is missing, sharePic shows a
 * toast naming the platform instead.
 */
package com.telrilio.english.utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.telrilio.english.crash.CrashReportHelper
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ToastUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File

fun sharePic(
    context: Activity,
    plat: SHARE_MEDIA,
    bitmapPath: String,
    onValid: IShareValidCallback? = null
) {
    if (UMShareAPI.get(context).isInstall(context, plat)) {
        val imagePic = File(bitmapPath)
        val image = UMImage(context, imagePic)//分享的图片
        val umThumImage = UMImage(context, imagePic)
        image.setThumb(umThumImage)
        image.compressStyle = UMImage.CompressStyle.SCALE//大小压缩，适合普通很大的图
        ShareAction(context).withMedia(image)
            .setPlatform(plat)
            .setCallback(object : UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA) {
                    JLog.d("share onResult")
                    // onValid defaults to null, so a success with no callback given only logs.
                    onValid?.let {
                        it.onValid()
                    }
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    JLog.d("share onCancel")
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    JLog.e("UMShareAPI", throwable)
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                    CrashReportHelper.catchException(throwable, 105360)
                }

                override fun onStart(share_media: SHARE_MEDIA) {
                    JLog.d("share onStart")
                }
            }).share()
    } else {
        // The two WEIXIN targets share one message and the QQ and QZONE targets another; every
        // other platform falls back to its own name from getName.
        when (plat) {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> {
                ToastUtil.toast(context, "您还没有安装微信")
            }
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE -> {
                ToastUtil.toast(context, "您还没有安装QQ")
            }
            else -> {
                ToastUtil.toast(context, "未找到${plat.getName()}")
            }
        }
    }
}

fun onShareDestroy(activity: Activity) {
    UMShareAPI.get(activity).release()
}

fun onShareActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
}
