/*
 * Holds one weekday's check-in data as three Ints and is Parcelable, so it can travel through a
 * Parcel.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class CheckInfo(val week: Int, val status: Int, val today: Int) : Parcelable {
  /**
   * This reads week, status and today in the same order that writeToParcel writes them. Changing
   * only one of the two orders would swap values between fields without any error.
   */
  constructor(source: Parcel) : this(
    source.readInt(),
    source.readInt(),
    source.readInt()
  )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(week)
        writeInt(status)
        writeInt(today)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckInfo> = object : Parcelable.Creator<CheckInfo> {
            override fun createFromParcel(source: Parcel): CheckInfo = CheckInfo(source)
            // Returns an array whose slots all start as null.
            override fun newArray(size: Int): Array<CheckInfo?> = arrayOfNulls(size)
        }
    }
}
