/*
 * Shows a non-cancelable dialog with a close button and a confirm button and reports clicks to the
 * hosting component. onAttach picks up each of the two listeners only when the attaching context
 * implements it. The button handlers set in onViewCreated pass the fragment's tag to those
 * listeners. onResume resizes the window every time the dialog resumes.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class ListenNotBuyDialog : BaseDialogFragment() {
    companion object {
        var TAG: String = "ListenNotBuyDialog"
        fun newInstance(): ListenNotBuyDialog = ListenNotBuyDialog()
    }

    private var onClickConfirmListener: OnClickConfirmListener? = null
    private var onClickCloseListener: OnClickCloseListener? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnClickConfirmListener) {
            onClickConfirmListener = context
        }
        if (context is OnClickCloseListener) {
            onClickCloseListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
            onClickCloseListener?.onClickClose(tag)
        }
        // Unlike close, confirm does not dismiss the dialog: the listener receives the tag and has
        // to react itself, and with no listener the tap does nothing.
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {

            onClickConfirmListener?.onClickConfirm(tag)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_listen_not_buy
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.apply {
            val attributes = this.attributes
            val display = DisplayUtil.getDisplayInfo(this@ListenNotBuyDialog.context)
            // Width is 86% of the display width, truncated, so a 1080-pixel display gives 928.
            attributes.width = (display.width * 0.86).toInt()
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes = attributes
        }
    }
}
