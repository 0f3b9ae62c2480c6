/*
 * Carries three check-in counters between Android components as a Parcelable. They have no JSON
 * name mapping. Reading and writing both use the order todayLearned, learnedDay, memorizedWords,
 * all as longs, and that shared order is what lets a round trip restore the same values.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class WordCheckInData(val todayLearned: Long,
                           val learnedDay: Long,
                           val memorizedWords: Long): Parcelable {
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong(),
            source.readLong()) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(todayLearned)
        dest.writeLong(learnedDay)
        dest.writeLong(memorizedWords)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WordCheckInData> {
            override fun createFromParcel(source: Parcel): WordCheckInData {
                return WordCheckInData(source)
            }

            override fun newArray(size: Int): Array<WordCheckInData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
