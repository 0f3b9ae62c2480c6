/*
 * Shows a gift-package dialog with an animated background and two buttons whose taps go to the
 * Context it is attached to, through listeners captured in onAttach. The confirm button dismisses
 * the dialog and then calls the study listener; the close button only reports the dialog's tag and
 * does not call dismiss. onResume sizes the window to the display width with wrapped height.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

/**
 * 礼包天数
 */
class GiftPackageDialog : BaseDialogFragment() {
    interface OnClickGotoStudyListener {
        fun onClickGotoStudyFrom3DaysFree()
    }

    private var onClickCloseListener: OnClickCloseListener? = null
    private var onClickGotoStudyListener: OnClickGotoStudyListener? = null

    companion object {
        var TAG = "GiftPackageDialog"
        fun newInstance(): GiftPackageDialog {
            return GiftPackageDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_gift_package
    }

    /**
     * Each listener is kept only if the attaching Context implements it; otherwise it stays null
     * and the matching button does nothing beyond its own steps.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnClickCloseListener) {
            this.onClickCloseListener = context
        }
        if (context is OnClickGotoStudyListener) {
            this.onClickGotoStudyListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the rotate_gift animation on the background view each time the view is created.
        view.findViewById<View>(R.id.bg_gift_package)
            .startAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.rotate_gift
                )
            )
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onClickCloseListener?.onClickClose(tag)
            }
        })
        requireView().findViewById<TextView>(R.id.btn_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Dismissed with state loss allowed, so the tap still works after the host's
                    // state has been saved.
                    dismissAllowingStateLoss()
                    onClickGotoStudyListener?.onClickGotoStudyFrom3DaysFree()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume so the dialog's window exists; the width is the full display width from
        // DisplayUtil.
        val window = requireDialog().window
        val att = window.attributes
        val info = DisplayUtil.getDisplayInfo(requireContext())
        att.width = info.width.toInt()
        att.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = att
    }
}
