/*
 * Carries a topic id and a file path between Android components as a Parcelable, written as two
 * strings and read back in the same order through CREATOR.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseResourceInfo(
        val topic_id: String,  // 课程id
        val file_path:String   // 课程内容
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel wrote them, and the !! throws if the parcel
     * holds a null string.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(topic_id)
        writeString(file_path)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseResourceInfo> = object : Parcelable.Creator<CourseResourceInfo> {
            override fun createFromParcel(source: Parcel): CourseResourceInfo = CourseResourceInfo(source)
            override fun newArray(size: Int): Array<CourseResourceInfo?> = arrayOfNulls(size)
        }
    }
}
