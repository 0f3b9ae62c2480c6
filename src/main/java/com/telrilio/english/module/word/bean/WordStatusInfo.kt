/*
 * Carries a familiarity score and two int flags, and implements Parcelable by hand so an instance
 * can be written to a Parcel and rebuilt from it.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class WordStatusInfo(
        val familiarity: Float,
        val is_study:Int,
        val is_hold:Int
):Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them: a float, then two ints. Changing
     * one order without the other would misread the data.
     */
    constructor(source: Parcel) : this(
            source.readFloat(),
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeFloat(familiarity)
        writeInt(is_study)
        writeInt(is_hold)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordStatusInfo> = object : Parcelable.Creator<WordStatusInfo> {
            override fun createFromParcel(source: Parcel): WordStatusInfo = WordStatusInfo(source)
            override fun newArray(size: Int): Array<WordStatusInfo?> = arrayOfNulls(size)
        }
    }
}
