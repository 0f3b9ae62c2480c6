/*
 * Adds shared headers to every outgoing OkHttp request: a token only while the user is logged in,
 * plus the OS, the app version code (sent under two header names) and a fixed API version.
 */
package com.telrilio.english.http

import android.content.Context

import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.melmemex.utils.AppUtils

import okhttp3.Interceptor
import okhttp3.Response

class BasicParamsInterceptor(val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (UserManager.isLogin(context)) {
            // header() replaces any existing value of the same name rather than appending a second
            // one.
            builder.header("token", UserManager.getToken(context))
        }
        builder.header("app-os", "Android")
        builder.header("app-version", AppUtils.getVersionCode(MyApp.getInstance()).toString())
        builder.header("app-code", AppUtils.getVersionCode(MyApp.getInstance()).toString())
        builder.header("api-version", "12")

        return chain.proceed(builder.build())
    }
}
