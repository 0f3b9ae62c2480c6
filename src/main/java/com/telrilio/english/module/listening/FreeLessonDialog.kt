/*
 * Shows a free-lesson dialog with a close button and a go-study button. When it is attached, it
 * picks up the host context as the listener for either callback if the host implements that
 * interface. onResume widens the window to the display width and lets the height wrap its content.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

class FreeLessonDialog : BaseDialogFragment() {
    /**
     * Set only in onAttach, and only when the host context implements OnClickCloseListener.
     */
    private var onClickCloseListener: BaseDialogFragment.OnClickCloseListener? = null
    /**
     * Public, but onAttach replaces any value set earlier if the host implements the interface.
     */
    var onClickGotoStudyListener: OnClickGotoStudyListener? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_free_lesson
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseDialogFragment.OnClickCloseListener) {
            onClickCloseListener = context
        }
        if (context is OnClickGotoStudyListener) {
            onClickGotoStudyListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            // Dismisses first, allowing state loss so a tap after the state is saved doesn't
            // throw, then passes the fragment tag to the close listener.
            dismissAllowingStateLoss()
            onClickCloseListener?.onClickClose(tag)
        }

        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // Doesn't dismiss the dialog; closing it after this callback is left to the listener.
            onClickGotoStudyListener?.onClickGotoStudy()
        }
    }

    /**
     * Done in onResume, once the dialog window exists; the display width is truncated to Int for
     * the layout width.
     */
    override fun onResume() {
        super.onResume()
        val dialog = requireDialog()
        val window = dialog.window
        val layoutParams = window.attributes
        val displayInfo = DisplayUtil.getDisplayInfo(requireContext())
        layoutParams.width = displayInfo.width.toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    interface OnClickGotoStudyListener {
        fun onClickGotoStudy()
    }

    companion object {
        var TAG: String = "FreeLessonDialog"
        fun newInstance(): FreeLessonDialog {
            return FreeLessonDialog()
        }
    }
}
