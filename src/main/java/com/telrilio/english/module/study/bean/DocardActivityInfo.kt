/*
 * Moves two nullable day and count figures and a required day count between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel handle the fields in the same order.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class DocardActivityInfo(
    val activity_docard_day: Int? = 0,
    val exchange_viptalk_times: Int? = 0,
    val surplus_docard_days: Int
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. readValue returns null when null was
     * written, so the 0 defaults do not apply here.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readInt()
    )

    /**
     * writeValue lets the two nullable ints travel as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(activity_docard_day)
        dest.writeValue(exchange_viptalk_times)
        dest.writeInt(surplus_docard_days)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocardActivityInfo> = object : Parcelable.Creator<DocardActivityInfo> {
            override fun createFromParcel(source: Parcel): DocardActivityInfo = DocardActivityInfo(source)
            override fun newArray(size: Int): Array<DocardActivityInfo?> = arrayOfNulls(size)
        }
    }
}
