/*
 * Shows a dialog summarising friend-invite rewards from an InviteEntity passed in the arguments
 * bundle. newInstance packs the entity under "data", and onViewCreated reads it back. It shows the
 * buy and register sections only when their people count is above zero, and fills in their titles
 * and reward texts. The checkbox stores a timestamp under "last_invite_show_time" through
 * UserManager, the confirm button dismisses, and onResume widens the window each time it resumes.
 */
package com.telrilio.english.module.group

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.group.bean.InviteEntity
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.switchVisible

class InviteDialog: BaseDialogFragment() {

    private var inviteEntity: InviteEntity? = null

    companion object{
        var TAG:String = "InviteDialog"
        fun newInstance(inviteEntity: InviteEntity?): InviteDialog {
            val dialog = InviteDialog()
            val bundle = Bundle()
            // The key "data" must match the one read in onViewCreated, or the dialog finds no
            // entity and hides both sections.
            bundle.putParcelable("data", inviteEntity)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, so it is called in onCreate
        // rather than later.
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inviteEntity = arguments?.getParcelable("data")
        // A null entity, a null buy or a null people value all become 0, which hides the buy
        // section.
        val serverBuyCount = inviteEntity?.buy?.people ?: 0
        val serverRegisterCount = inviteEntity?.register?.people ?: 0
        if(serverBuyCount > 0){
            requireView().findViewById<ConstraintLayout>(R.id.layout_buy).switchVisible(true)
            // For example, people = 3 gives "有3个好友完成购买".
            requireView().findViewById<TextView>(R.id.tv_buy_title).text = "有${serverBuyCount}个好友完成购买"
            // A missing number shows 0 rather than leaving the text unchanged.
            requireView().findViewById<TextView>(R.id.tv_buy_message).text = "你已成功获赠${inviteEntity?.buy?.number ?: 0}积分"
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.layout_buy).switchVisible(false)
        }
        // Handled the same way as the buy section, but with register counts; the two sections show
        // and hide independently.
        if(serverRegisterCount > 0){
            requireView().findViewById<ConstraintLayout>(R.id.layout_register).switchVisible(true)
            requireView().findViewById<TextView>(R.id.tv_register_title).text = "有${serverRegisterCount}个好友完成注册"
            requireView().findViewById<TextView>(R.id.tv_register_message).text = "你已成功获赠${inviteEntity?.register?.number ?: 0}天时长"
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.layout_register).switchVisible(false)
        }
        // Checking stores the current time in milliseconds, and unchecking stores 0 under the same
        // key.
        requireView().findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                UserManager.saveLastTime(context, "last_invite_show_time", System.currentTimeMillis())
            } else {
                UserManager.saveLastTime(context, "last_invite_show_time", 0)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
             dismiss()
        }

    }

    override fun onResume() {
        super.onResume()
        // The window is null until the dialog exists, so apply is skipped in that case.
        dialog?.window?.apply {
            val lp = attributes
            val screenDisplay = DisplayUtil.getDisplayInfo(context);
            // For example, a screen width of 1080 gives 939.6, which toInt truncates to 939.
            lp.width = (screenDisplay.width * 0.87).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Reassigning attributes makes the window apply the changed width and height.
            attributes = lp
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite
    }
}
