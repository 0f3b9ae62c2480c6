/*
 * Shows a share dialog that hands every action back to its host context. In onAttach, the context
 * is kept as a ShareListener and as an OnClickCloseListener only where it implements each. The
 * close button calls onClickClose with this fragment's tag and does not dismiss the dialog itself.
 * The two share buttons call onShare with type 0 and WECHAT or WECHAT_CIRCLE. onResume sets the
 * width to 80% of the display.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class ShareDialog : BaseDialogFragment() {

    private var onClickCloseListener: BaseDialogFragment.OnClickCloseListener? = null
    private var shareListener: ShareListener? = null

    companion object {
        var TAG = "ShareDialog"

        fun newInstance() = ShareDialog()
    }

    override fun getLayoutId() = R.layout.dialog_share

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ShareListener) {
            shareListener = context
        }
        if (context is BaseDialogFragment.OnClickCloseListener) {
            onClickCloseListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btn_close)
            .setOnClickListener {
                // The host has to dismiss the dialog; nothing here does.
                onClickCloseListener?.onClickClose(tag)
            }
        requireView().findViewById<TextView>(R.id.layout_wechat)
            .setOnClickListener {
                shareListener?.onShare(0, SharePlatform.WECHAT)
            }
        requireView().findViewById<TextView>(R.id.layout_wechat_circle)
            .setOnClickListener {
                shareListener?.onShare(0, SharePlatform.WECHAT_CIRCLE)
            }
    }

    override fun onResume() {
        super.onResume()
        val window = requireDialog().window!!
        val lp = window.attributes
        // On a 1080px-wide display the dialog is (1080 × 0.8).toInt() = 864px wide.
        lp.width = (DisplayUtil.getDisplayInfo(context).width * 0.8).toInt()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }
}
