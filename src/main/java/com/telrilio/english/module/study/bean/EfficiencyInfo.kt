/*
 * Holds a score and a length as two ints and parcels them as Int, Int. The Parcel constructor
 * reads score before length to match writeToParcel, so changing the order on only one side would
 * swap the two values.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class EfficiencyInfo(
    val score: Int,
    val length: Int
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(score)
        dest.writeInt(length)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EfficiencyInfo> = object : Parcelable.Creator<EfficiencyInfo> {
            override fun createFromParcel(source: Parcel): EfficiencyInfo = EfficiencyInfo(source)
            override fun newArray(size: Int): Array<EfficiencyInfo?> = arrayOfNulls(size)
        }
    }
}
