/*
 * Carries one Int, number, through an Android Parcel. The Parcel constructor must read exactly
 * what writeToParcel writes, one readInt for one writeInt. CREATOR is published as a static field
 * through @JvmField so the framework can rebuild instances and arrays.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class LearningDaysInfo(
        val number: Int) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(number)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearningDaysInfo> = object : Parcelable.Creator<LearningDaysInfo> {
            override fun createFromParcel(source: Parcel): LearningDaysInfo = LearningDaysInfo(source)
            override fun newArray(size: Int): Array<LearningDaysInfo?> = arrayOfNulls(size)
        }
    }
}
