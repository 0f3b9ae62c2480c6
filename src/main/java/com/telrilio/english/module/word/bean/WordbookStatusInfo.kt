/*
 * Carries three optional wordbook status values between components as a Parcelable.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class WordbookStatusInfo(
        val studyStatus: Int?,
        val isCurrent: Int?,
        val planWordNum: Long?
) : Parcelable {

    /**
     * All three values are nullable. They are written with writeValue and read back with readValue
     * in the same order, so a null in any of them survives the round trip.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(studyStatus)
        writeValue(isCurrent)
        writeValue(planWordNum)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordbookStatusInfo> = object : Parcelable.Creator<WordbookStatusInfo> {
            override fun createFromParcel(source: Parcel): WordbookStatusInfo = WordbookStatusInfo(source)
            override fun newArray(size: Int): Array<WordbookStatusInfo?> = arrayOfNulls(size)
        }
    }
}
