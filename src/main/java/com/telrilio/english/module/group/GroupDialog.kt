/*
 * Dialog fragment that shows a group-buy status with a row of three member avatars and a confirm
 * button. newInstance packs the entity and status into arguments, and getLayoutId unpacks them and
 * picks the layout from the status. onViewCreated then fills GroupUserAdapter with the members,
 * padded with nulls, and for status 4 writes a message giving how many people are still needed.
 * Confirm reports to a host that implements OnClickGroupConfirmListener, if there is one, and
 * onResume sizes the window to 80% of the screen width.
 */
package com.telrilio.english.module.group

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.module.group.bean.GroupEntity
import com.telrilio.english.module.group.bean.GroupUserEntity
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider

class GroupDialog : BaseDialogFragment() {
    companion object {
        var TAG = "GroupDialog"

        /**
         * Only statuses 2 and 4 show content; any other value makes the dialog dismiss itself.
         */
        fun newInstance(groupEntity: GroupEntity?, groupStatus: Int): GroupDialog {
            val args = Bundle()
            args.putParcelable("data", groupEntity)
            args.putInt("groupStatus", groupStatus)
            val fragment = GroupDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in onAttach; stays null when the host context does not implement the interface, and
     * confirm then just dismisses.
     */
    private var onClickGroupConfirmListener: OnClickGroupConfirmListener? = null

    var groupEntity: GroupEntity? = null
    var groupStatus = 0

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnClickGroupConfirmListener) {
            this.onClickGroupConfirmListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }

    /**
     * Arguments are read here rather than in onCreate, so groupStatus and groupEntity are set by
     * the time onViewCreated uses them. Status 2 gives dialog_group, 4 gives dialog_group_update,
     * and anything else dismisses and falls back to the base layout.
     */
    override fun getLayoutId(): Int {
        groupEntity = arguments?.getParcelable("data")
        groupStatus = arguments?.getInt("groupStatus") ?: 0
        return when (groupStatus) {
            2 -> {
                R.layout.dialog_group
            }
            4 -> {
                R.layout.dialog_group_update
            }
            else -> {
                dismiss()
                return super.getLayoutId()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvList = view.findViewById<RecyclerView>(R.id.rv_list)
        // Horizontal so the three avatar slots sit side by side.
        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvList.addItemDecoration(SimpleDivider(
            DisplayUtil.dip2px(
                context,
                5f
            )
        ))

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // No data is passed back to the listener; the confirm only signals the click.
            onClickGroupConfirmListener?.onClickGroupConfirm(null)
            dismiss()
        }
        // Status 2 shows the finished team and status 4 the team that was joined.
        val userList = when (groupStatus) {
            2 -> {
                groupEntity?.team_finish?.userList
            }
            4 -> {
                groupEntity?.team_joined?.userList
            }
            else -> null
        }
        val adapter = GroupUserAdapter()
        // Always three slots; empty slots are shown as placeholders
        val list = ArrayList<GroupUserEntity?>()
        if (userList == null || userList.isEmpty()) {
            list.add(null)
            list.add(null)
            list.add(null)
        } else {
            // Example: two users give [u0, u1, null]. Three or more are cut to the first three, so
            // subList(0, 3) stays in range.
            when (userList.size) {
                1 -> {
                    list.add(userList[0])
                    list.add(null)
                    list.add(null)
                }
                2 -> {
                    list.add(userList[0])
                    list.add(userList[1])
                    list.add(null)
                }
                else -> {
                    list.addAll(userList.subList(0, 3))
                }
            }

        }

        adapter.setData(list)
        rvList.adapter = adapter


        when (groupStatus) {
            2 -> {
            }
            4 -> {
                val message = view.findViewById<TextView>(R.id.tv_group_message)
                // Missing counts fall back to 0. Example: total 3 and current 2 put 1 in the
                // "still needed" part of the message.
                val total = groupEntity?.team_joined?.groupBuyInfo?.total_num ?: 0
                val current = groupEntity?.team_joined?.groupBuyInfo?.current_num ?: 0
                if (userList == null || userList.isEmpty()) {
                    message.text = "有人加入你的拼团，还剩${total - current}人就可以完成拼团啦"
                } else {
                    // The most recent joiner is taken to be the last list entry; a missing or
                    // empty nickname falls back to the message without a name.
                    val usernName = userList.last().userInfo?.nickname ?: ""
                    if (usernName.isEmpty()) {
                        message.text = "有人加入你的拼团，还剩${total - current}人就可以完成拼团啦"
                    } else {
                        message.text = "$usernName 已加入你的拼团，还剩${total - current}人就可以完成拼团啦"
                    }
                }

            }
            else -> {
                // Repeats the dismiss from getLayoutId for statuses with no view to fill.
                dismiss()
            }
        }



    }

    override fun onResume() {
        super.onResume()
        // The dialog must exist by onResume; the !! throws if it has no window.
        val window = requireDialog().window!!
        val localLayoutParams = window.attributes
        val result = DisplayUtil.getDisplayInfo(context)
        // Example: a display 1080 px wide gives a dialog 864 px wide, with height wrapping its
        // content.
        localLayoutParams.width = (result.width * 0.8).toInt()
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = localLayoutParams
    }

}
