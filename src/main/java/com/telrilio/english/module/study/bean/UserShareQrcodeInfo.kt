/*
 * Holds three nullable share URLs and makes them Parcelable so they can be put into an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Describe: 积分商城专用实体类
 *
 */
data class UserShareQrcodeInfo( val qrcode_url: String?,
                                val qq_space_url: String?,
                                val qq_friend_url: String?) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Writes qrcode_url, qq_space_url and qq_friend_url in the same order the Parcel constructor
     * reads them; changing either side alone would swap the URLs when the object is rebuilt.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(qrcode_url)
        writeString(qq_space_url)
        writeString(qq_friend_url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserShareQrcodeInfo> = object : Parcelable.Creator<UserShareQrcodeInfo> {
            override fun createFromParcel(source: Parcel): UserShareQrcodeInfo {
                return UserShareQrcodeInfo(source)
            }

            override fun newArray(size: Int): Array<UserShareQrcodeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
