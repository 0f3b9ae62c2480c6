/*
 * Parcelled in declaration order: writeToParcel writes type and then the four strings, and the
 * Parcel constructor reads them back in that same order. Adding or moving a field means changing
 * both sides together; otherwise every later value lands in the wrong property. The three-line
 * CREATOR is what Android uses to rebuild the object from a parcel.
 */
package com.telrilio.english.module.common.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Share card sent by a web page (postMessage code 200); type 1 is a web link.
 */
data class ShareInfo(
        val type: Int,
        val url: String?,
        val title: String?,
        val thumbImage: String?,
        val description: String?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(type)
        writeString(url)
        writeString(title)
        writeString(thumbImage)
        writeString(description)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareInfo> = object : Parcelable.Creator<ShareInfo> {
            override fun createFromParcel(source: Parcel): ShareInfo = ShareInfo(source)
            override fun newArray(size: Int): Array<ShareInfo?> = arrayOfNulls(size)
        }
    }
}
