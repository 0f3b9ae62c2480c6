/*
 * Holds a third-party account's union id, nickname, avatar and open id, built either from a
 * key-value map or from a Parcel, and written back to a Parcel in the same field order.
 */
package com.telrilio.english.module.user.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ThirdUserInfo(
        @SerializedName("unionid")val unionId: String,
        val nickname: String,
        val avatar: String,
        @SerializedName("openid")val openId:String
) : Parcelable {
    /**
     * Reads the four strings in the exact order writeToParcel writes them; changing either order
     * swaps fields on the receiving side.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(unionId)
        writeString(nickname)
        writeString(avatar)
        writeString(openId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdUserInfo> = object : Parcelable.Creator<ThirdUserInfo> {
            override fun createFromParcel(source: Parcel): ThirdUserInfo = ThirdUserInfo(source)
            override fun newArray(size: Int): Array<ThirdUserInfo?> = arrayOfNulls(size)
        }

        /**
         * Stores the "uid" value as unionId; a missing key or a null map gives an empty string for
         * that field.
         */
        fun from(data: Map<String, String>?): ThirdUserInfo {
            val uid:String = data?.get("uid") ?: ""
            val nickName:String = data?.get("name") ?: ""
            val avatar:String = data?.get("iconurl") ?: ""
            val openid:String = data?.get("openid") ?: ""
            return ThirdUserInfo(uid, nickName, avatar, openid)
        }
    }

}
