/*
 * Carries a single Int result flag and moves it through a Parcel as one Int, written and read back
 * in the same position.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 题目 完成正确错误情况
 */
data class SuccessInfo
constructor(
        val is_success: Int  //0 做错  1 做对
) : Parcelable {
    // Any Int read back is accepted as it is, and values other than 0 and 1 are not rejected.
    constructor(source: Parcel) : this(
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(is_success)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SuccessInfo> = object : Parcelable.Creator<SuccessInfo> {
            override fun createFromParcel(source: Parcel): SuccessInfo = SuccessInfo(source)
            override fun newArray(size: Int): Array<SuccessInfo?> = arrayOfNulls(size)
        }
    }
}
