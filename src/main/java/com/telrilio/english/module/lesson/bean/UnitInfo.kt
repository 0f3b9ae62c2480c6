/*
 * Carries one lesson unit between Android components as a Parcelable. The Parcel constructor reads
 * the four fields in the same order that writeToParcel writes them, and CREATOR is the static
 * field the platform looks up to rebuild instances.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 单元
 */
data class UnitInfo(
        val id: Long,
        val title: String,
        val unit: Int,//第几单元
        val is_end: Int//是否为最后的单元
) : Parcelable {
    /**
     * A null title read from the parcel becomes an empty string, so the non-null title still
     * holds.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString() ?: "",
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeInt(unit)
        writeInt(is_end)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitInfo> = object : Parcelable.Creator<UnitInfo> {
            override fun createFromParcel(source: Parcel): UnitInfo = UnitInfo(source)
            override fun newArray(size: Int): Array<UnitInfo?> = arrayOfNulls(size)
        }
    }
}
