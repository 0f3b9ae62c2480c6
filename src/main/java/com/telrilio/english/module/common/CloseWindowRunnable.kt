/*
 * Closes the hosting web page by finishing the JsInterface's activity.
 */
package com.telrilio.english.module.common

/**
 * 退出H5页面
 */
class CloseWindowRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        jsInterface.activity.finish()
    }

}
