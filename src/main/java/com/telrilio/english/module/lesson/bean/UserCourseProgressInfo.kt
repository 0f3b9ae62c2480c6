/*
 * Carries a learner's course position and star and point counts. The position is given as level,
 * unit, part, theme and topic ids. It flattens this into a Parcel so it can pass between Android
 * components. The secondary constructor reads the fields back, and CREATOR is the static hook the
 * platform calls to rebuild instances.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class UserCourseProgressInfo(
    val level_id: Long,
    val unit_id: Long,
    val part_id: Long,
    val theme_id: Long,
    val topic_id: Long,
    val star: Int,
    val point: Int
) : Parcelable {
    /**
     * Reads the five longs and then the two ints in exactly the order writeToParcel writes them.
     * Reordering either side shifts every field read after the change.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(level_id)
        writeLong(unit_id)
        writeLong(part_id)
        writeLong(theme_id)
        writeLong(topic_id)
        writeInt(star)
        writeInt(point)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCourseProgressInfo> = object :
            Parcelable.Creator<UserCourseProgressInfo> {
            override fun createFromParcel(source: Parcel): UserCourseProgressInfo =
                UserCourseProgressInfo(source)

            override fun newArray(size: Int): Array<UserCourseProgressInfo?> = arrayOfNulls(size)
        }
    }
}
