/*
 * Carries a group-buy's status, current member count and required total as three ints. It parcels
 * them in declaration order, so the reader and the writer must stay in step.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/***
 * 组队购实体信息
 *status：当前组队购的状态
 *current_num ：当前组队的人数
 *total_num：达标需要的总人数
 */
data class GroupBuyInfo(
    val status: Int,
    val current_num: Int,
    val total_num: Int
) : Parcelable {

    /**
     * Reads status, then current_num, then total_num, the same order writeToParcel uses.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    /**
     * For example, (1, 2, 5) is written as 1, 2, 5 and rebuilt with the same values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(status)
        dest.writeInt(current_num)
        dest.writeInt(total_num)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupBuyInfo> = object : Parcelable.Creator<GroupBuyInfo> {
            override fun createFromParcel(source: Parcel): GroupBuyInfo = GroupBuyInfo(source)
            override fun newArray(size: Int): Array<GroupBuyInfo?> = arrayOfNulls(size)
        }
    }
}
