/*
 * Carries four study statistics and lets Android pass them between components as a Parcelable; the
 * parcel constructor reads the fields back in exactly the order writeToParcel writes them.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class StudyInfo(
        val studied_time: Int,
        val vocabulary_number: Int,
        val question_number: Int,
        val correct_rate: Float
) : Parcelable {
    /**
     * Reads int, int, int, float by position, so reordering a field here or in writeToParcel
     * without the other corrupts every value.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readFloat()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(studied_time)
        writeInt(vocabulary_number)
        writeInt(question_number)
        writeFloat(correct_rate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudyInfo> = object : Parcelable.Creator<StudyInfo> {
            override fun createFromParcel(source: Parcel): StudyInfo = StudyInfo(source)
            override fun newArray(size: Int): Array<StudyInfo?> = arrayOfNulls(size)
        }
    }
}
