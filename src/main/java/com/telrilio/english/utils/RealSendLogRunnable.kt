package com.telrilio.english.utils

import com.dianping.logan.SendLogRunnable
import com.telrilio.english.common.MyApp
import com.jiongbull.jlog.JLog

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import java.io.File
import java.io.IOException

/**
 * Uploads one Logan log file to the API server (comm/log/upload) and then tells Logan the upload is
 * over. Logan runs it off the main thread.
 */
class RealSendLogRunnable : SendLogRunnable() {

    override fun sendLog(logFile: File) {
        val request = Request.Builder()
            .url(MyApp.getInstance().mApiUrl + "comm/log/upload")
            .post(RequestBody.create(MediaType.parse("binary/octet-stream"), logFile))
            .build()
        try {
            OkHttpClient().newCall(request).execute().close()
        } catch (e: IOException) {
            JLog.e("RealSendLogRunnable", e)
        }
        finish()
    }
}
