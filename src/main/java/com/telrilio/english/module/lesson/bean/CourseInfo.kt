/*
 * Describes a course and parcels it field by field. writeToParcel and the Parcel constructor must
 * list the fourteen properties in the same order, with matching calls on both sides. Non-null Ints
 * use writeInt and readInt, while nullable Ints and the Long use writeValue and readValue, which
 * keep null. Changing one side alone shifts every later read.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程
 */
data class CourseInfo
constructor(
        val id: Int,
        val title: String?,
        val free_learning: Int = 0,//大于0可免费学习
        val main_title: String? = null,
        val sub_title: String? = null,
        val status: Int = 0,//2 未开放
        val series_id: Int = 0,//CourseType
        val sales_mode: Int? = null,//1 按时间售卖
        val topic_answer_form: Int? = null,//1、3 普通课程 2 听力课程
        val big_image: String? = null,
        val unlocking_mode: Int? = null,//4 全部解锁
        val small_image: String? = null,
        val details: String? = null,//导学课
        val buyNumber: Long? = null
) : Parcelable {
    // Defaults in the primary constructor do not apply here; every field takes the value the
    // parcel holds.
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeInt(free_learning)
        writeString(main_title)
        writeString(sub_title)
        writeInt(status)
        writeInt(series_id)
        // writeValue tags the value with its type, so a null sales_mode comes back as null rather
        // than 0.
        writeValue(sales_mode)
        writeValue(topic_answer_form)
        writeString(big_image)
        writeValue(unlocking_mode)
        writeString(small_image)
        writeString(details)
        // Restored as a boxed Long or null by the readValue call that ends the constructor.
        writeValue(buyNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseInfo> = object : Parcelable.Creator<CourseInfo> {
            override fun createFromParcel(source: Parcel): CourseInfo = CourseInfo(source)
            override fun newArray(size: Int): Array<CourseInfo?> = arrayOfNulls(size)
        }
    }
}
