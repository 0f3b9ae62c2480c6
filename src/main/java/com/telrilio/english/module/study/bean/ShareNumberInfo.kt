/*
 * Holds a single number that can pass between Android components as a Parcelable, written and read
 * as one int.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class ShareNumberInfo(
    val number: Int
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(number)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareNumberInfo> = object : Parcelable.Creator<ShareNumberInfo> {
            override fun createFromParcel(source: Parcel): ShareNumberInfo =
                ShareNumberInfo(source)

            override fun newArray(size: Int): Array<ShareNumberInfo?> = arrayOfNulls(size)
        }
    }
}
