/*
 * Requests the shared course for a listen lesson package id; ids of zero or below are ignored.
 */
package com.telrilio.english.module.common

class ShareListenLessonRunnable(private val jsInterface: WebViewActivity.JsInterface, private val listenLessonPackageId: Int) : Runnable {

    override fun run() {
        if (listenLessonPackageId > 0) {
            jsInterface!!.activity!!.getCourseByShare(listenLessonPackageId)
        }
    }
}
