/*
 * Carries the level, unit, part, theme and topic ids as a Parcelable value, built either from a
 * LessonCategory or from a Parcel. writeToParcel writes the five ids as longs, and the Parcel
 * constructor reads them back in that same order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 解锁当前这个章节
 */

data class UnlockTopicInfo(val level_id: Long = 0, val unit_id: Long = 0, val part_id: Long = 0, val theme_id: Long = 0, var topic_id: Long = 0) :
    Parcelable {
    /**
     * A missing category or info object gives 0 for that id, so a null category yields all five
     * ids as 0.
     */
    constructor(lessonCategory: LessonCategory?) : this(
        lessonCategory?.levelInfo?.id ?: 0, lessonCategory?.unitInfo?.id ?: 0,
        lessonCategory?.partInfo?.id ?: 0,
        lessonCategory?.themeInfo?.id ?: 0,
        lessonCategory?.topicInfo?.id ?: 0
    )

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(level_id)
        writeLong(unit_id)
        writeLong(part_id)
        writeLong(theme_id)
        writeLong(topic_id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnlockTopicInfo> = object :
            Parcelable.Creator<UnlockTopicInfo> {
            override fun createFromParcel(source: Parcel): UnlockTopicInfo = UnlockTopicInfo(source)
            override fun newArray(size: Int): Array<UnlockTopicInfo?> = arrayOfNulls(size)
        }
    }
}
