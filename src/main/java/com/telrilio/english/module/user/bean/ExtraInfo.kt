/*
 * Passes the invite code and channel between components as a Parcelable. The Parcel constructor
 * reads the two strings in the order that writeToParcel writes them, and a null string reads back
 * as null.
 */
package com.telrilio.english.module.user.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The invite code and channel that the install-attribution SDK reports; both may be null.
 */
data class ExtraInfo(
    val inviteCode: String?,
    val channel: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(inviteCode)
        writeString(channel)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtraInfo> = object : Parcelable.Creator<ExtraInfo> {
            override fun createFromParcel(source: Parcel): ExtraInfo = ExtraInfo(source)
            override fun newArray(size: Int): Array<ExtraInfo?> = arrayOfNulls(size)
        }
    }
}
