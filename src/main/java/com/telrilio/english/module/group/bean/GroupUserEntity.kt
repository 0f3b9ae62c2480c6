/*
 * Links a user profile with that user's group-buy membership entry, filled by Gson from "userInfo"
 * and "groupbuyUserInfo", and makes the pair Parcelable so GroupJoin can store a typed list of
 * them. Each nested object is parcelled by its own class, and either one may be null.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.user.bean.UserInfo

import kotlin.jvm.JvmField

data class GroupUserEntity(
        val userInfo: UserInfo?,
        @SerializedName("groupbuyUserInfo")
        val groupBuyUserInfo :  GroupBuyUserInfo?
        ): Parcelable{
        /**
         * The reads follow writeToParcel's order, UserInfo first and then GroupBuyUserInfo. Each
         * read passes its own class loader so that the matching CREATOR is found.
         */
        constructor(source: Parcel) : this(
                source.readParcelable(UserInfo::class.java.classLoader),
                source.readParcelable(GroupBuyUserInfo::class.java.classLoader)) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeParcelable(userInfo, 0)
                dest.writeParcelable(groupBuyUserInfo, 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<GroupUserEntity> = object : Parcelable.Creator<GroupUserEntity> {
                        override fun createFromParcel(source: Parcel): GroupUserEntity {
                                return GroupUserEntity(source)
                        }

                        override fun newArray(size: Int): Array<GroupUserEntity?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
