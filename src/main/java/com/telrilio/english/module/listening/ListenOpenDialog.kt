/*
 * Shows a non-cancelable confirmation dialog built from an optional CetMessage passed in through
 * the fragment arguments. newInstance stores the message under the "data" key, and onViewCreated
 * reads it back to fill in the course name and price. Both buttons only dismiss the dialog.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.business.bean.CetMessage
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class ListenOpenDialog : BaseDialogFragment() {
    companion object {
        var TAG: String = "ListenOpenDialog"
        fun newInstance(cetMessage: CetMessage?): ListenOpenDialog = ListenOpenDialog().apply {
            arguments = Bundle().apply {
                putParcelable("data",cetMessage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        val bean : CetMessage? = arguments?.getParcelable("data")
        val curseName = bean?.msg
        requireView().findViewById<TextView>(R.id.tv_course_name).apply {
            // With no message or an empty msg, only the base text is shown; otherwise the course
            // name is appended directly after it.
            text = if (curseName.isNullOrEmpty()) "成功领取" else  "成功领取${curseName}"
        }
        requireView().findViewById<TextView>(R.id.tv_money).apply {
            // A missing message or price falls back to 0, so the field always shows an amount
            // followed by the currency character.
            text = "${bean?.price?:0}元"
        }
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_listen_open
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.apply {
            val attributes = this.attributes
            val display = DisplayUtil.getDisplayInfo(this@ListenOpenDialog.context)
            // 86% of the display width, truncated to whole pixels, with the height wrapping the
            // content; this is reapplied on every resume.
            attributes.width = (display.width * 0.86).toInt()
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes = attributes
        }
    }
}
