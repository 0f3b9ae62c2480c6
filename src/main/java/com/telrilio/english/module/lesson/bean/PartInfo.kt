/*
 * A part's id and title, parcelled in that order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 单元下的部分
 */
data class PartInfo(
        val id: Long,
        val title: String
) : Parcelable {
    /**
     * The empty-string fallback keeps title non-null, because readString is declared to return a
     * nullable String.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartInfo> = object : Parcelable.Creator<PartInfo> {
            override fun createFromParcel(source: Parcel): PartInfo = PartInfo(source)
            override fun newArray(size: Int): Array<PartInfo?> = arrayOfNulls(size)
        }
    }
}
