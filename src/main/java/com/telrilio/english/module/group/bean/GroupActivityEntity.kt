/*
 * Pairs a UserSignActivityInfo with an optional GroupBuyActivityInfo. Gson fills the group-buy
 * field from the JSON key "activityGroupbuyInfo", so renaming the property leaves the mapping
 * intact. Parcelable lets the pair travel through a Bundle or Intent. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.user.bean.UserSignActivityInfo

import kotlin.jvm.JvmField

/**
 * 活动实体类
 * userSignActivityInfo 打卡活动
 * activityGroupBuyInfo 组队购活动
 */
data class GroupActivityEntity(
    val userSignActivityInfo: UserSignActivityInfo,
    @SerializedName("activityGroupbuyInfo") val activityGroupBuyInfo: GroupBuyActivityInfo?
): Parcelable {
    /**
     * Reads the sign-in info first and the group-buy info second, in the order writeToParcel
     * writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(UserSignActivityInfo::class.java.classLoader),
        parcel.readParcelable(GroupBuyActivityInfo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userSignActivityInfo, 0)
        parcel.writeParcelable(activityGroupBuyInfo, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupActivityEntity> {
            override fun createFromParcel(parcel: Parcel): GroupActivityEntity {
                return GroupActivityEntity(parcel)
            }

            override fun newArray(size: Int): Array<GroupActivityEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
