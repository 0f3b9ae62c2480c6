/*
 * Holds one exam result and passes it between components as a Parcelable: grammar and vocabulary
 * as doubles, five integer fields, and a creation time as a long.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class ExamResultInfo(
        val id: Int,
        val grammar: Double,
        val vocabulary: Double,
        val read: Int,
        val hearing: Int,
        val pronunciation: Int,
        val fluency: Int,
        val level: Int,
        val create_time: Long
):Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: an int, two doubles, five ints, then a
     * long. Any reordering on either side shifts every later value.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readDouble(),
            source.readDouble(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeDouble(grammar)
        writeDouble(vocabulary)
        writeInt(read)
        writeInt(hearing)
        writeInt(pronunciation)
        writeInt(fluency)
        writeInt(level)
        writeLong(create_time)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExamResultInfo> = object : Parcelable.Creator<ExamResultInfo> {
            override fun createFromParcel(source: Parcel): ExamResultInfo = ExamResultInfo(source)
            override fun newArray(size: Int): Array<ExamResultInfo?> = arrayOfNulls(size)
        }
    }
}
