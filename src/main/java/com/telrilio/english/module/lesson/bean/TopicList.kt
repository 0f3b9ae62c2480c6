/*
 * A topic list item parcelled in a fixed order: topicInfo, then starNumberInfo, then
 * unlockStatusInfo. topicInfo and unlockStatusInfo are nested through writeParcelable, using
 * CREATORs on the nested TopicInfo and UnlockStatusInfo classes. starNumberInfo is written inline
 * by writeToParcel. The Parcel constructor reads the three in the same order and must stay aligned
 * with writeToParcel.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 单元下的课程（话题）列表项
 */
data class TopicList(
        val topicInfo: TopicInfo,
        val starNumberInfo: StarNumberInfo? = null,
        val unlockStatusInfo: UnlockStatusInfo? = null
) : Parcelable {
    /**
     * StarNumberInfo is not Parcelable: its two numbers travel after a presence flag.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<TopicInfo>(TopicInfo::class.java.classLoader)!!,
            if (source.readInt() == 1) StarNumberInfo(source.readInt(), source.readInt()) else null,
            source.readParcelable<UnlockStatusInfo>(UnlockStatusInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // topicInfo is non-null, and the constructor asserts it with !!, so a parcel holding null
        // here makes the read throw.
        writeParcelable(topicInfo, 0)
        // A StarNumberInfo(2, 3) writes 1, 2, 3, while null writes a single 0, after which the
        // reader skips the two-int read.
        if (starNumberInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The reader passes the two ints in write order as the first and second StarNumberInfo
            // arguments, so this order must match that class's parameter order.
            writeInt(starNumberInfo.number)
            writeInt(starNumberInfo.all_number)
        }
        // A null unlockStatusInfo is written as null and read back as null.
        writeParcelable(unlockStatusInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicList> = object : Parcelable.Creator<TopicList> {
            override fun createFromParcel(source: Parcel): TopicList = TopicList(source)
            override fun newArray(size: Int): Array<TopicList?> = arrayOfNulls(size)
        }
    }

    /**
     * 课程
     */
    data class TopicInfo(
            val id: Long,
            val title: String?,
            val topic_type: Int? = null,//TopicType
            val theme_type: Int? = null,//ThemeType
            val isNotFinish: Int? = null,//1 未学完
            val remarks: String? = null,
            val grade: Float = 0f//难度
    ) : Parcelable {
        /**
         * Reads in writeToParcel's order. The three nullable Ints use readValue so null survives,
         * while grade, a non-null Float, uses readFloat.
         */
        constructor(source: Parcel) : this(
                source.readLong(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readFloat()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeLong(id)
            writeString(title)
            writeValue(topic_type)
            writeValue(theme_type)
            writeValue(isNotFinish)
            writeString(remarks)
            writeFloat(grade)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TopicInfo> = object : Parcelable.Creator<TopicInfo> {
                override fun createFromParcel(source: Parcel): TopicInfo = TopicInfo(source)
                override fun newArray(size: Int): Array<TopicInfo?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * 课程解锁状态：status 1 已解锁，is_learned 已学过，point 上次得分
     */
    data class UnlockStatusInfo(
            val status: Int?,
            val is_learned: Boolean?,
            val point: Int?
    ) : Parcelable {
        /**
         * All three fields are nullable, so each goes through readValue and keeps null; the
         * Boolean is read with Boolean's class loader.
         */
        constructor(source: Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Boolean::class.java.classLoader) as Boolean?,
                source.readValue(Int::class.java.classLoader) as Int?
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(status)
            writeValue(is_learned)
            writeValue(point)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnlockStatusInfo> = object : Parcelable.Creator<UnlockStatusInfo> {
                override fun createFromParcel(source: Parcel): UnlockStatusInfo = UnlockStatusInfo(source)
                override fun newArray(size: Int): Array<UnlockStatusInfo?> = arrayOfNulls(size)
            }
        }
    }
}
