/*
 * Shows a dialog that cannot be cancelled, with two course images and a close button, and reports
 * the user's pick back to the host. The listeners are taken from the attaching context in
 * onAttach, so only a host implementing those interfaces gets callbacks; otherwise a tap just
 * dismisses. Each tap dismisses first and then calls back. onResume resizes the window every time
 * the dialog resumes.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.telrilio.english.R
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil
import kotlinx.android.synthetic.main.dialog_choose_course.*

class ListenChooseCourseDialog : BaseDialogFragment() {

    private var onClickCloseListener: OnClickCloseListener? = null
    private var onChooseCourseListener: OnChooseCourseListener? = null


    // Either listener stays null when the context does not implement its interface, and the ?.
    // calls in onViewCreated then skip that callback.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnClickCloseListener) {
            onClickCloseListener = context
        }
        if (context is OnChooseCourseListener) {
            onChooseCourseListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(1, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps no longer close the dialog, so the user closes it through
        // the buttons wired below.
        isCancelable = false
        btn_close.setOnClickListener {
            dismissAllowingStateLoss()
            // The dialog's own fragment tag is passed on, so the host can tell which dialog was
            // closed.
            onClickCloseListener?.onClickClose(tag)
        }
        iv_cet4.setOnClickListener {
            dismissAllowingStateLoss()
            // The cet4 image reports course type 1 and the cet6 image reports type 2.
            onChooseCourseListener?.onChooseCourse(1)
        }
        iv_cet6.setOnClickListener {
            dismissAllowingStateLoss()
            onChooseCourseListener?.onChooseCourse(2)
        }
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        val window = dialog.window
        val layoutParams = window?.attributes
        val displayInfo = DisplayUtil.getDisplayInfo(context)
        // The width is 86% of the display width, truncated to an int: a 1080-pixel-wide display
        // gives 928.8, which becomes 928.
        layoutParams?.width = (displayInfo.width * 0.86).toInt()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_course
    }

    companion object {

        var TAG: String = ListenChooseCourseDialog::class.java.simpleName


        fun newInstance(): ListenChooseCourseDialog {
            return ListenChooseCourseDialog()
        }
    }


    interface OnChooseCourseListener {

        fun onChooseCourse(courseType: Int)
    }

}
