/*
 * Carries one group member's id and an int that Gson fills from the JSON key "initiator", and
 * makes the pair Parcelable so it can travel between Android components.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class GroupBuyUserInfo(
        val user_id : Long,
        @SerializedName("initiator")
        val isGroupOwner :  Int
): Parcelable{
        /**
         * Reads a long and then an int, the same order writeToParcel writes them; reading them in
         * another order would misalign every value read after them.
         */
        constructor(source: Parcel) : this(
                source.readLong(),
                source.readInt()) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeLong(user_id)
                dest.writeInt(isGroupOwner)
        }

        /**
         * A result of 0 declares that the parcelled data holds no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<GroupBuyUserInfo> = object : Parcelable.Creator<GroupBuyUserInfo> {
                        override fun createFromParcel(source: Parcel): GroupBuyUserInfo {
                                return GroupBuyUserInfo(source)
                        }

                        override fun newArray(size: Int): Array<GroupBuyUserInfo?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
