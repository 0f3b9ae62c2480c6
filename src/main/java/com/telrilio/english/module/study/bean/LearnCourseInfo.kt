/*
 * Carries a single course_percent float through an Android Parcel. The Parcel constructor reads
 * back exactly the one float that writeToParcel writes, so the two must change together. CREATOR,
 * exposed as a static field by @JvmField, lets the framework rebuild instances.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class LearnCourseInfo(
        val course_percent: Float) : Parcelable {
    constructor(source: Parcel) : this(
            source.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(course_percent)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearnCourseInfo> = object : Parcelable.Creator<LearnCourseInfo> {
            override fun createFromParcel(source: Parcel): LearnCourseInfo = LearnCourseInfo(source)
            override fun newArray(size: Int): Array<LearnCourseInfo?> = arrayOfNulls(size)
        }
    }
}
