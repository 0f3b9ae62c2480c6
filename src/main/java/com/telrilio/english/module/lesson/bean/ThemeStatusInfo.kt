/*
 * Carries theme access flags and an unlock time. Gson fills three of the Booleans from the JSON
 * keys named in SerializedName, and the other fields match their own names. In the Parcel form,
 * each Boolean is stored as an Int.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ThemeStatusInfo
constructor(
        @SerializedName("free_learning_status")
        val canFreeLearning: Boolean,
        @SerializedName("learnable_status")
        val canLearn: Boolean,
        val unlock_time: Long,
        val unlock_status: Boolean,
        @SerializedName("docard_status")
        var hasDocard: Boolean
) : Parcelable {
    // Fields are read in the order writeToParcel writes them, with the Long third. Each Boolean is
    // true only when the Int read is 1, so 0 or any other value reads as false.
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            1 == source.readInt(),
            source.readLong(),
            1 == source.readInt(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (canFreeLearning) 1 else 0))
        writeInt((if (canLearn) 1 else 0))
        writeLong((unlock_time))
        writeInt((if (unlock_status) 1 else 0))
        writeInt((if (hasDocard) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemeStatusInfo> = object : Parcelable.Creator<ThemeStatusInfo> {
            override fun createFromParcel(source: Parcel): ThemeStatusInfo = ThemeStatusInfo(source)
            override fun newArray(size: Int): Array<ThemeStatusInfo?> = arrayOfNulls(size)
        }
    }
}
