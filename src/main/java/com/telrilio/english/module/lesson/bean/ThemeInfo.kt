/*
 * Holds an id, an Int type and a title, and flattens them into a Parcel as a long, an int and a
 * string, in that order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 单元 对象  课程类型
 */
data class ThemeInfo
constructor(
        val id: Long,
        val type: Int,
        val title: String
) : Parcelable {
    // Reads must follow the write order in writeToParcel, or the values are misread. The !! fails
    // on a null string.
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeInt(type)
        writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemeInfo> = object : Parcelable.Creator<ThemeInfo> {
            override fun createFromParcel(source: Parcel): ThemeInfo = ThemeInfo(source)
            override fun newArray(size: Int): Array<ThemeInfo?> = arrayOfNulls(size)
        }
    }
}
