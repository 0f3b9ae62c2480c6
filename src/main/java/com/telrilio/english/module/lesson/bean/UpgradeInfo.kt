/*
 * Holds an upgrade flag, an upgrade level string and a finish flag as a Parcelable, written and
 * read back in that order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 请求参数
 */

data class UpgradeInfo(val is_upgrade: Int, val upgrade_leve: String, val is_finish: Int) : Parcelable {
    /**
     * Reads an int, a string and an int to match writeToParcel. If the string read from the parcel
     * is null, the !! throws.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(is_upgrade)
        writeString(upgrade_leve)
        writeInt(is_finish)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeInfo> = object : Parcelable.Creator<UpgradeInfo> {
            override fun createFromParcel(source: Parcel): UpgradeInfo = UpgradeInfo(source)
            override fun newArray(size: Int): Array<UpgradeInfo?> = arrayOfNulls(size)
        }
    }
}
