/*
 * On a successful share-data response, it renders an invite share image with ShareViewInvite and
 * stores the path passed to the createImage callback in the activity's mInviteSharePicPath.
 */
package com.telrilio.english.module.common

import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.widget.ShareViewInvite

class InviteShareUrlSubscriber(private val activity: WebViewActivity) : BaseSubscriber<ResultShareData>() {
    override fun onSuccess(result: ResultShareData) {
        val shareViewInvite = ShareViewInvite(activity, result)
        shareViewInvite.createImage {
            activity.mInviteSharePicPath = it
        }
    }
}
