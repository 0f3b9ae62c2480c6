/*
 * Holds two long values, people and number, and parcels them as two longs in a row that the
 * secondary constructor reads back in the same order.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class InviteInfo(
    val people : Long,
    val number :Long
) : Parcelable {
    /**
     * Both values are longs, so swapped reads would not fail but would exchange the fields:
     * writing (3, 10) would read back as (10, 3).
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong()) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(people)
        dest.writeLong(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteInfo> = object : Parcelable.Creator<InviteInfo> {
            override fun createFromParcel(source: Parcel): InviteInfo {
                return InviteInfo(source)
            }

            override fun newArray(size: Int): Array<InviteInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
