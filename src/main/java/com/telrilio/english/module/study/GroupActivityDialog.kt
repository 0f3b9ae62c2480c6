/*
 * Shows a group-buy activity dialog for one GroupBuyActivityInfo: newInstance stores the entity in
 * the arguments Bundle under "data", and onViewCreated reads it back, so it survives the fragment
 * being recreated. The header image is a local drawable loaded through Glide with rounded top
 * corners; the confirm button hands the entity to an OnClickGroupConfirmListener taken from the
 * attaching Context, then dismisses. The window is sized in onResume to 70% of the display width.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.module.group.OnClickGroupConfirmListener
import com.telrilio.english.module.group.bean.GroupBuyActivityInfo
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 拼团活动弹窗
 */
class GroupActivityDialog : BaseDialogFragment() {
    companion object {
        var TAG = "GroupActivityDialog"

        /**
         * A null entity is stored as is and reaches the listener as null.
         */
        fun newInstance(groupActivityEntity: GroupBuyActivityInfo?): GroupActivityDialog {
            val groupActivityDialog = GroupActivityDialog()
            groupActivityDialog.arguments = Bundle().apply {
                putParcelable("data",groupActivityEntity)
            }
            return groupActivityDialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_group_activity
    }

    private var onClickGroupConfirmListener: OnClickGroupConfirmListener? = null

    /**
     * The listener is kept only when the attaching Context implements it; otherwise confirm just
     * dismisses.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnClickGroupConfirmListener) {
            onClickGroupConfirmListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val groupActivityEntity = arguments?.getParcelable<GroupBuyActivityInfo>("data")
        // The same fallback drawable serves as placeholder while loading and as the image if
        // loading fails.
        val option = RequestOptions()
            .placeholder(R.drawable.login_activity_fail_image)
            .error(R.drawable.login_activity_fail_image)
        // Center-crops, then rounds only the top corners with a 14dp radius converted to pixels
        // and no margin.
        Glide.with(requireContext())
            .load(R.drawable.ic_dialog_group_activity)
            .apply(
                option.transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        DisplayUtil.dip2px(
                            requireContext(),
                            14f
                        ),
                        0,
                        RoundedCornersTransformation.CornerType.TOP
                    )
                )
            )
            .into(requireView().findViewById<ImageView>(R.id.tv_image))
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
        requireView().findViewById<TextView>(R.id.btn_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener runs before the dismiss, with the entity read from the
                    // arguments.
                    onClickGroupConfirmListener?.onClickGroupConfirm(groupActivityEntity)
                    dismissAllowingStateLoss()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        val window = requireDialog().window
        val att = window.attributes
        val info = DisplayUtil.getDisplayInfo(requireContext())
        // 70% of the display width: a 1080-pixel display gives 756.
        att.width = (info.width * 0.7).toInt()
        att.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = att
    }
}
