/*
 * Parses a JSON message from the web page into a JsResponse and passes it to the activity's
 * handleJsResponse.
 */
package com.telrilio.english.module.common

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.module.common.bean.JsResponse
import com.melmemex.utils.ToastUtil

class PostMessageRunnable(private val jsInterface: WebViewActivity.JsInterface, private val responseText: String) : Runnable {
    override fun run() {
        try {
            val gson = Gson()
            val response = gson.fromJson<JsResponse>(responseText, JsResponse::class.java)
            // Gson returns null for empty input, so an empty message gets the same data-error
            // toast as malformed JSON.
            if (response != null) {
                jsInterface.activity.handleJsResponse(response)
            } else {
                ToastUtil.toast(jsInterface.activity, "数据异常")
            }
        } catch (e: JsonParseException) {
            ToastUtil.toast(jsInterface.activity, "数据异常")
        }

    }

}
