/*
 * Holds a group-buy activity's dialog level, pop flag, mini-program app id, page URL and activity
 * id. It parcels them in the sequence int, int, string, string, int. The constructor and
 * writeToParcel must follow that sequence exactly, or the fields are read into the wrong slots.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 组队购活动信息
 * dialog_level 弹框类型
 * is_pop 是否弹出
 * mini_app_id 小程序appid
 * page_url 小程序跳转地址
 * activity_id 活动id
 */
data class GroupBuyActivityInfo(
    val dialog_level: Int,
    val is_pop: Boolean,
    val mini_app_id: String?,
    val page_url: String?,
    val activity_id: Int,
) : Parcelable {

    /**
     * The pop flag is stored as an int, so 1 reads back as true and any other value as false.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        1 == source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dialog_level)
        // The boolean is written as 1 or 0 to match the comparison in the Parcel constructor.
        dest.writeInt((if (is_pop) 1 else 0))
        dest.writeString(mini_app_id)
        dest.writeString(page_url)
        dest.writeInt(activity_id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupBuyActivityInfo> = object :
            Parcelable.Creator<GroupBuyActivityInfo> {
            override fun createFromParcel(source: Parcel): GroupBuyActivityInfo = GroupBuyActivityInfo(source)
            override fun newArray(size: Int): Array<GroupBuyActivityInfo?> = arrayOfNulls(size)
        }
    }
}
