/*
 * Binds one avatar slot of a group-buy team. init looks up the avatar, crown and empty-slot views
 * once. bind then shows a placeholder for a null item, or loads the member's avatar with a crown
 * and an amber border for the group owner.
 */
package com.telrilio.english.module.group

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.telrilio.english.R
import com.telrilio.english.module.group.bean.GroupUserEntity
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.toBoolean
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class GroupUserViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) :
    BaseViewHolder<GroupUserEntity>(resId, parent) {

    private lateinit var iv_avatar: CircleImageView

    private lateinit var iv_rank_crown: ImageView

    private lateinit var iv_no_person: ImageView

    /**
     * Border colour for the owner; other members get a transparent border, so their avatar shows
     * no ring.
     */
    private var ownerColor = Color.parseColor("#FFB10C")

    private var otherColor = Color.TRANSPARENT

    override fun init(context: Context?) {
        super.init(context)
        iv_avatar = itemView.findViewById(R.id.iv_avatar)
        iv_rank_crown = itemView.findViewById(R.id.iv_crown)
        iv_no_person = itemView.findViewById(R.id.iv_no_person)
    }

    override fun bind(item: GroupUserEntity?, position: Int) {
        super.bind(item, position)

        // A null item is an empty slot; INVISIBLE rather than GONE keeps the slot's size.
        if (item == null) {
            iv_no_person.switchVisible(true)
            iv_avatar.visibility = View.INVISIBLE
            iv_rank_crown.visibility = View.INVISIBLE
        } else {
            iv_avatar.switchVisible(true)
            iv_no_person.switchVisible(false)
            iv_avatar.loadHeadImg(item.userInfo?.avatar)

            // Owner status comes from isGroupOwner via toBoolean; a missing groupBuyUserInfo or
            // flag counts as not owner. Both branches set the border because recycled holders keep
            // earlier colours.
            if (item.groupBuyUserInfo?.isGroupOwner?.toBoolean() ?: false) {
                iv_rank_crown.visibility = View.VISIBLE
                iv_avatar.setBorderColors(ownerColor, ownerColor)
            } else {
                iv_rank_crown.visibility = View.INVISIBLE
                iv_avatar.setBorderColors(otherColor, otherColor)
            }
        }

    }
}
