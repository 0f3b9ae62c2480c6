/*
 * Adapter that builds a GroupUserViewHolder from item_group_user for each row; GroupDialog gives
 * it lists in which null entries mark empty slots.
 */
package com.telrilio.english.module.group

import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.group.bean.GroupUserEntity
import com.melmemex.widget.BaseRecyclerAdapter

class GroupUserAdapter : BaseRecyclerAdapter<GroupUserEntity, GroupUserViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): GroupUserViewHolder {
        return GroupUserViewHolder(R.layout.item_group_user, parent)
    }
}
