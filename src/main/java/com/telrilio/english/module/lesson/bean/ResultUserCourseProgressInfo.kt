/*
 * Wraps an optional UserCourseProgressInfo so the result can pass through a Parcel. writeToParcel
 * nests the value, and the Parcel constructor reads it back through CREATOR, so the two must stay
 * in step.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 当前学习进度信息
 */
data class ResultUserCourseProgressInfo
constructor(
        val userCourseProgressInfo: UserCourseProgressInfo? = null
) : Parcelable {

    // The nested class's loader resolves its creator, and a null written by writeToParcel reads
    // back as null.
    constructor(source: Parcel) : this(
            source.readParcelable<UserCourseProgressInfo>(UserCourseProgressInfo::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(userCourseProgressInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultUserCourseProgressInfo> = object : Parcelable.Creator<ResultUserCourseProgressInfo> {
            override fun createFromParcel(source: Parcel): ResultUserCourseProgressInfo = ResultUserCourseProgressInfo(source)

            override fun newArray(size: Int): Array<ResultUserCourseProgressInfo?> = arrayOfNulls(size)
        }
    }
}
