/*
 * Wraps one ExamResultInfo so each exam history list item can be parcelled, writing the result as
 * a nested Parcelable.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class WrapExamResultInfo(
    val testResultInfo: ExamResultInfo
) : Parcelable {
    /**
     * Reads back the single nested value written by writeToParcel. It uses ExamResultInfo's class
     * loader so the platform can instantiate that type.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<ExamResultInfo>(ExamResultInfo::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(testResultInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapExamResultInfo> = object :
            Parcelable.Creator<WrapExamResultInfo> {
            override fun createFromParcel(source: Parcel): WrapExamResultInfo =
                WrapExamResultInfo(source)

            override fun newArray(size: Int): Array<WrapExamResultInfo?> = arrayOfNulls(size)
        }
    }
}
