/*
 * Carries a nullable text and color pair across Android parcels, with CREATOR letting the
 * framework rebuild instances through the Parcel constructor.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

data class TagsInfo(val text: String?, val color: String?) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel, text then color, or the two values come
     * back swapped.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeString(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagsInfo> = object : Parcelable.Creator<TagsInfo> {
            override fun createFromParcel(source: Parcel): TagsInfo = TagsInfo(source)
            override fun newArray(size: Int): Array<TagsInfo?> = arrayOfNulls(size)
        }
    }
}
