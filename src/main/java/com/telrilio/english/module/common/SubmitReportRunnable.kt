/*
 * Closes the web page and sets RESULT_CANCELED as its activity result.
 */
package com.telrilio.english.module.common

import android.app.Activity.RESULT_CANCELED

class SubmitReportRunnable(private val jsInterface: WebViewActivity.JsInterface) : Runnable {
    override fun run() {
        jsInterface.activity.finish()
        jsInterface.activity.setResult(RESULT_CANCELED)
    }

}
