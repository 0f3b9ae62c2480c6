/*
 * Shows a discount dialog that is not cancelable, so it can only be left through its close button,
 * and reports button taps to the parent fragment. Each tap resolves its listener at that moment by
 * casting parentFragment, so a parent fragment that does not implement the matching interface is
 * not notified. onResume stretches the window to the full display width with wrapped height.
 */
package com.telrilio.english.module.study

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

/**
 * 优惠弹窗
 */
class DiscountDialog : BaseDialogFragment() {
    /**
     * Implemented by a parent fragment that wants to hear about taps on the dialog's image.
     */
    interface OnClickGotoBuyListener {
        fun onClickGotoBuy()
    }

    private var onClickCloseListener: OnClickCloseListener? = null
    private var onClickGotoBuyListener: OnClickGotoBuyListener? = null

    companion object {
        var TAG = "DiscountDialog"
        fun newInstance(): DiscountDialog {
            return DiscountDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_discount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                // The dialog is dismissed before this check; with no parent fragment the as? cast
                // gives null and no listener is called.
                if (parentFragment == null || parentFragment is OnClickCloseListener) {
                    onClickCloseListener = parentFragment as? OnClickCloseListener
                    onClickCloseListener?.onClickClose(tag)
                }

            }
        })
        requireView().findViewById<ImageView>(R.id.imageView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (parentFragment == null || parentFragment is OnClickGotoBuyListener) {
                        onClickGotoBuyListener = parentFragment as? OnClickGotoBuyListener
                        onClickGotoBuyListener?.onClickGotoBuy()
                    }

                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume, after the dialog and its window exist, so the width from DisplayUtil
        // and the wrapped height are applied each time it resumes.
        val window = requireDialog().window
        val att = window.attributes
        val info = DisplayUtil.getDisplayInfo(requireContext())
        att.width = info.width.toInt()
        att.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = att
    }
}
