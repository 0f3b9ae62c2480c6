/*
 * Shows a non-cancelable dialog with close and confirm buttons. Confirm opens WebViewActivity on a
 * static page URL extended by appendTokenAndUserId and then dismisses. onResume sizes the window
 * to 86% of the display width with wrapped height.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import android.view.WindowManager
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.utils.appendTokenAndUserId
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class SendGiftDialog : BaseDialogFragment() {
    companion object {
        var TAG = "SendGiftDialog"
        fun newInstance(): SendGiftDialog {
            val fragment = SendGiftDialog()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun getLayoutId(): Int = R.layout.dialog_send_gift

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches no longer dismiss the dialog; only the two buttons do.
        this.setCancelable(false)
        // dismissAllowingStateLoss avoids the exception plain dismiss throws after the state has
        // been saved.
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            WebViewActivity.start(context, Constant.StaticHtml.SEND_GIFY_ISHOW_ACTIVITY.appendTokenAndUserId())
            dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The dialog window is sized here because it exists only after the dialog is created;
        // either !! throws if it is missing.
        val window = dialog!!.window!!
        val attributes = window.attributes
        // Example: a display 1080 px wide gives 928.8, truncated to 928.
        attributes.width = (DisplayUtil.getDisplayInfo(context).width * 0.86).toInt()
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.attributes = attributes
    }
}
