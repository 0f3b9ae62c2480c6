/*
 * Offers a course after login as a dialog whose data travels in its arguments bundle. newInstance
 * puts a UserSignActivityInfo under "SendCourseWhenLogin", and onViewCreated reads it back to
 * label the confirm button. The host gets a result only if its context implements
 * OnReceivedLoginActivityListener, and that link is made in onAttach. onResume sizes the window to
 * 70% of the display width.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.module.user.bean.UserSignActivityInfo
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SendCourseWhenLoginDialog : BaseDialogFragment() {

    private var onReceivedLoginActivityListener: OnReceivedLoginActivityListener? = null

    companion object {
        var TAG = "SendCourseWhenLoginDialog"

        /**
         * The info may be null; the button label then shows a duration of 0.
         */
        fun newInstance(userSignActivityInfo: UserSignActivityInfo?) = SendCourseWhenLoginDialog().apply {
            arguments = Bundle().apply {
                putParcelable("SendCourseWhenLogin", userSignActivityInfo)
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_send_course_when_login

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement the interface, confirm only dismisses the dialog.
        if (context is OnReceivedLoginActivityListener) {
            onReceivedLoginActivityListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image is centre-cropped and gets a 14dp radius on its top corners only; the
        // placeholder and error images are the same drawable.
        Glide.with(requireContext()).load(R.drawable.ic_dialog_login_activity)
            .apply(RequestOptions()
                .placeholder(R.drawable.login_activity_fail_image)
                .error(R.drawable.login_activity_fail_image)
                .transform(
                    CenterCrop(), RoundedCornersTransformation(
                        DisplayUtil.dip2px(context, 14f), 0,
                        RoundedCornersTransformation.CornerType.TOP
                    )
                ))
            .into(requireView().findViewById<ImageView>(R.id.tv_image))
        val userActivityInfo = arguments?.getParcelable<UserSignActivityInfo>("SendCourseWhenLogin")
        // If the info or its duration is null, the label embeds 0 as the day count.
        requireView().findViewById<TextView>(R.id.btn_confirm).text = "免费领${userActivityInfo?.duration ?: 0}天爱秀课"
        requireView().findViewById<ImageView>(R.id.btn_close)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        requireView().findViewById<TextView>(R.id.btn_confirm)
            .setOnClickListener {
                // The same parcel object read from the arguments is handed to the listener, which
                // may be null.
                onReceivedLoginActivityListener?.onReceivedLoginActivity(userActivityInfo)
                dismissAllowingStateLoss()
            }
    }

    override fun onResume() {
        super.onResume()
        // requireDialog throws if there is no dialog, and !! throws if the dialog has no window.
        val window = requireDialog().window!!
        val lp = window.attributes
        // On a 1080px-wide display the dialog is (1080 × 0.7).toInt() = 756px wide.
        lp.width = (DisplayUtil.getDisplayInfo(context).width * 0.7).toInt()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // view is null-checked because the fragment's view may already be gone when the dismiss
        // runs.
        view?.animate()?.translationX(50f)?.translationY(50f)?.start()
        JLog.e("SendCourseWhenLoginDialog", "onDismiss")
    }

    interface OnReceivedLoginActivityListener {
        fun onReceivedLoginActivity(userSignActivityInfo: UserSignActivityInfo?)
    }
}
