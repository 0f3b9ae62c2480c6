/*
 * Parcels a nullable flag, an optional next course and two Long times, in that order. The course
 * is nested with writeParcelable, which stores its class name so readParcelable can find
 * CourseInfo.CREATOR through the given class loader. A null course is written and read back as
 * null. The read order must match the write order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 听力课程活动：全部解锁后推荐的下一门课程
 */
data class ListenActivityInfo(
        val is_all_unlock: Boolean?,
        val nextCourseInfo: CourseInfo?,
        val server_time: Long,
        val end_time: Long
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readParcelable<CourseInfo>(CourseInfo::class.java.classLoader),
            source.readLong(),
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(is_all_unlock)
        writeParcelable(nextCourseInfo, 0)
        writeLong(server_time)
        writeLong(end_time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListenActivityInfo> = object : Parcelable.Creator<ListenActivityInfo> {
            override fun createFromParcel(source: Parcel): ListenActivityInfo = ListenActivityInfo(source)
            override fun newArray(size: Int): Array<ListenActivityInfo?> = arrayOfNulls(size)
        }
    }
}
