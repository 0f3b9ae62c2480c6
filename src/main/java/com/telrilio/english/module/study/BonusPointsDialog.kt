/*
 * Full-width dialog that shows a rotating gift animation and three buttons. Close only dismisses.
 * Redeem dismisses and opens the invite web page with the token and active=1 appended. Cancel
 * dismisses and also finishes the host activity. The style is set in onCreate, before the dialog
 * is built, and the window width is reset to the display width each time the dialog resumes.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.utils.appendToken
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class BonusPointsDialog : BaseDialogFragment() {
    private var onClickCloseListener: BaseDialogFragment.OnClickCloseListener? = null

    /**
     * A host that implements OnClickCloseListener is kept here when the dialog attaches.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseDialogFragment.OnClickCloseListener) {
            onClickCloseListener = context
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_bonus_points

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bg_gift_package = view.findViewById<View>(R.id.bg_gift_package)
        // The rotation starts as soon as the view exists and is bound to that view.
        bg_gift_package.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_gift))
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        requireView().findViewById<TextView>(R.id.btn_redeemed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                val url = Constant.StaticHtml.INVITE
                // appendToken adds the token to the invite URL, and "&active=1" is then added
                // after it as a further parameter.
                WebViewActivity.start(context, url.appendToken() + "&active=1")
            }
        })
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                // Cancel closes the host activity as well, not just the dialog.
                activity?.finish()
            }
        })
    }

    /**
     * Window attributes are set here because the dialog window exists by resume. The width comes
     * from the display info and the height wraps the content.
     */
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        val window = dialog!!.window
        val params = window!!.attributes
        val info = DisplayUtil.getDisplayInfo(context)
        params.width = info.width.toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    companion object {
        var TAG = "BonusPointsDialog"
        fun newInstance(): BonusPointsDialog {
            return BonusPointsDialog()
        }
    }
}
