/*
 * Holds one playback record and flattens it into a Parcel so Android components can pass it to
 * each other. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them. CREATOR rebuilds each instance through that constructor.
 */
package com.telrilio.english.music

import android.os.Parcel
import android.os.Parcelable

/**
 * 播放记录
 */

data class Record(
        val id: Long, //记录 id
        val path: String, //录音路径
        val duration: Int, //录音时间
        val course_type: String, //课程名字
        val course_type_id: Int, //课程类型
        val course_name: String, //课程名字
        val user_id: String, //用户 id
        var isChecked: Boolean = false
) : Parcelable {
    /**
     * Reads every field in the order writeToParcel writes it, so reordering either side shifts
     * values into the wrong fields.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(path)
        writeInt(duration)
        writeString(course_type)
        writeInt(course_type_id)
        writeString(course_name)
        writeString(user_id)
        // The Boolean is stored as an Int, and the reading constructor treats only 1 as checked.
        writeInt((if (isChecked) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Record> = object : Parcelable.Creator<Record> {
            override fun createFromParcel(source: Parcel): Record = Record(source)
            override fun newArray(size: Int): Array<Record?> = arrayOfNulls(size)
        }
    }
}
