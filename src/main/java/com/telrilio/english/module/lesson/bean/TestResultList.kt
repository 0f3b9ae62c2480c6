/*
 * Wraps a required ExamResultInfo so it can travel in a Parcel, nesting it with writeParcelable
 * and restoring it through CREATOR.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 考试结果， 测试单词结果
 */
data class TestResultList
constructor(
        val testResultInfo: ExamResultInfo
) : Parcelable {
    // The !! throws a NullPointerException if the Parcel holds null, which keeps the field's type
    // non-null.
    constructor(source: Parcel) : this(
            source.readParcelable<ExamResultInfo>(ExamResultInfo::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(testResultInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TestResultList> = object : Parcelable.Creator<TestResultList> {
            override fun createFromParcel(source: Parcel): TestResultList = TestResultList(source)
            override fun newArray(size: Int): Array<TestResultList?> = arrayOfNulls(size)
        }
    }
}
