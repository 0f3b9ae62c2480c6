/*
 * Bottom sheet with four share targets and a cancel button. newInstance stores the scene and the
 * ShareInfo in the arguments, and onViewCreated reads them back. Each share button forwards its
 * platform, the scene and the ShareInfo to shareListener, then dismisses. A host implementing
 * ShareListener or OnClickCloseListener is picked up in onAttach. Cancel reports the fragment tag
 * to the close listener before dismissing.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.module.common.bean.ShareInfo
import com.melmemex.app.BaseBottomDialogFragment
import com.melmemex.app.BaseDialogFragment
import com.umeng.socialize.bean.SHARE_MEDIA

class BottomShareDialog : BaseBottomDialogFragment() {

    private var shareInfo: ShareInfo? = null
    private var scene = 0
    /**
     * Public so it can be set directly. onAttach replaces it if the host implements ShareListener,
     * and while it is null a share tap only dismisses.
     */
    var shareListener: ShareListener? = null
    private var onClickCloseListener: BaseDialogFragment.OnClickCloseListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_bottom_share

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ShareListener) {
            shareListener = context
        }
        if (context is BaseDialogFragment.OnClickCloseListener) {
            onClickCloseListener = context
        }
    }

    interface ShareListener {
        fun onShare(platform: SHARE_MEDIA, scene: Int, shareInfo: ShareInfo?)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareInfo = arguments?.getParcelable("data")
        // Falls back to 0 when the dialog was created without arguments.
        scene = arguments?.getInt("scene") ?: 0
        requireView().findViewById<TextView>(R.id.btn_qq_zone).setOnClickListener {
            onShare(SHARE_MEDIA.QZONE)
        }
        requireView().findViewById<TextView>(R.id.btn_qq).setOnClickListener {
            onShare(SHARE_MEDIA.QQ)
        }
        requireView().findViewById<TextView>(R.id.btn_wechat_circle).setOnClickListener {
            onShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        requireView().findViewById<TextView>(R.id.btn_wechat).setOnClickListener {
            onShare(SHARE_MEDIA.WEIXIN)
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            // tag is whatever tag the dialog was shown with, so the host can tell which dialog
            // closed.
            onClickCloseListener?.onClickClose(tag)
            dismissAllowingStateLoss()
        }
    }

    private fun onShare(platform: SHARE_MEDIA) {
        shareListener?.onShare(platform, scene, shareInfo)
        // dismissAllowingStateLoss still dismisses after the host's state has been saved, where a
        // plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    companion object {
        var TAG = "BottomShareDialog"

        /**
         * A null shareInfo is stored as is and reaches the listener as null.
         */
        fun newInstance(scene: Int, shareInfo: ShareInfo?): BottomShareDialog {
            val dialog = BottomShareDialog()
            val bundle = Bundle()
            bundle.putParcelable("data", shareInfo)
            bundle.putInt("scene", scene)
            dialog.arguments = bundle
            return dialog
        }
    }
}
