/*
 * Pairs a group-buy record with its member list, which Gson fills from "groupbuyInfo" and
 * "groupbuyUserList" and which may both be null, and parcels them as one object.
 * GroupUserEntity.CREATOR rebuilds the list elements.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class GroupJoin(
        /**团单信息*/
        @SerializedName("groupbuyInfo")
        val groupBuyInfo: GroupBuyInfo? ,
        @SerializedName("groupbuyUserList")
        val userList:ArrayList<GroupUserEntity>?
        ) : Parcelable {
    /**
     * createTypedArrayList rebuilds each element through GroupUserEntity.CREATOR and returns null
     * when writeTypedList recorded a null list, so a missing list stays null rather than becoming
     * empty.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(GroupBuyInfo::class.java.classLoader),
            source.createTypedArrayList(GroupUserEntity.CREATOR)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(groupBuyInfo, 0)
        dest.writeTypedList(userList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupJoin> = object : Parcelable.Creator<GroupJoin> {
            override fun createFromParcel(source: Parcel): GroupJoin {
                return GroupJoin(source)
            }

            override fun newArray(size: Int): Array<GroupJoin?> {
                return arrayOfNulls(size)
            }
        }
    }
}
