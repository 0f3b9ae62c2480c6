/*
 * Parcelled in declaration order. The two nullable Ints go through writeValue and readValue, so
 * null stays null. package_price is a non-null Float and uses writeFloat and readFloat. The Parcel
 * constructor must read in exactly the order that writeToParcel writes.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程套餐
 */
data class CoursePackageInfo
constructor(
        val open_type: Int?,//1 付费 2 免费
        val package_price: Float,
        val buy_url: String?,
        val class_type: Int?//3 半年套餐
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readFloat(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(open_type)
        writeFloat(package_price)
        writeString(buy_url)
        writeValue(class_type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoursePackageInfo> = object : Parcelable.Creator<CoursePackageInfo> {
            override fun createFromParcel(source: Parcel): CoursePackageInfo = CoursePackageInfo(source)
            override fun newArray(size: Int): Array<CoursePackageInfo?> = arrayOfNulls(size)
        }
    }
}
