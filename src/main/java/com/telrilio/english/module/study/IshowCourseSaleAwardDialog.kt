/*
 * Shows a fixed-size promotional dialog with a close button, an enter button that opens a web
 * page, and a "never disturb" checkbox that stores a preference. The host receives callbacks only
 * if its context implements OnClickCloseListener or OnClickGotoSeeListener; onAttach picks these
 * up. Both buttons dismiss the dialog with state loss allowed before notifying the host, and the
 * window size is fixed in onResume.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.utils.SystemProfileUtils
import com.telrilio.english.utils.appendToken
import com.melmemex.app.BaseDialogFragment
import com.melmemex.app.BaseDialogFragment.OnClickCloseListener

class IshowCourseSaleAwardDialog :BaseDialogFragment(){


    private var onClickCloseListener: OnClickCloseListener? = null
    private var onClickGotoSeeListener: OnClickGotoSeeListener? = null

    companion object {
        var TAG = "IshowCourseSaleAwardDialog"
        fun newInstance(): IshowCourseSaleAwardDialog {
            return IshowCourseSaleAwardDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listeners come only from the attaching context, and there is no setter. If the host
        // implements neither interface, clicks still dismiss the dialog but notify no one.
        if (context is OnClickCloseListener) {
            onClickCloseListener = context
        }
        if (context is OnClickGotoSeeListener) {
            onClickGotoSeeListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).run {
            setOnClickListener {
                dismissAllowingStateLoss()
                // Passes this fragment's tag so a host that shows several dialogs can tell which
                // one closed.
                onClickCloseListener?.onClickClose(this@IshowCourseSaleAwardDialog.tag)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_enter).run {
            setOnClickListener {
                // appendToken adds the token to the static page URL before WebViewActivity opens
                // it.
                WebViewActivity.start(requireContext(), Constant.StaticHtml.SEND_GIFY_ISHOW_ACTIVITY.appendToken())
                dismissAllowingStateLoss()
                onClickGotoSeeListener?.onClickGotoSee()
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.cb_never_disturbance).run {
            // Every toggle writes the current checked state at once, so unchecking the box sets
            // the preference back to false.
            setOnCheckedChangeListener { _, state ->
                SystemProfileUtils.setIshowCourseSalesRemind(requireContext(), state)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The size is applied here because the dialog window exists by onResume: 289 by 324 dp,
        // converted to pixels. The !! operators throw if there is no dialog or window.
        dialog!!.window!!.run {
            attributes = attributes.apply {
                width = ConvertUtils.dp2px(289f)
                height = ConvertUtils.dp2px(324f)
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_ishow_course_sales

    /**
     * The host implements this to react after the user taps enter.
     */
    interface OnClickGotoSeeListener {
        fun onClickGotoSee()
    }
}
