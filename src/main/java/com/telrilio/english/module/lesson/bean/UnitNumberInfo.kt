/*
 * Wraps a single number as a Parcelable: writeToParcel writes it as one int, and the Parcel
 * constructor, reached via CREATOR, reads that int back.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 请求的参数 number 位置
 */
data class UnitNumberInfo(val number: Int) : Parcelable {
    /**
     * Must stay in step with writeToParcel, which writes only this one int.
     */
    constructor(source: Parcel) : this(
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(number)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitNumberInfo> = object :
                Parcelable.Creator<UnitNumberInfo> {
            override fun createFromParcel(source: Parcel): UnitNumberInfo = UnitNumberInfo(source)
            override fun newArray(size: Int): Array<UnitNumberInfo?> = arrayOfNulls(size)
        }
    }
}
