/*
 * Holds a word book's progress counts and dates as Gson fills them from the JSON keys named in
 * @SerializedName, and carries them between Android components as a Parcelable. The Parcel
 * constructor reads the five fields in the same order that writeToParcel writes them, so the two
 * must change together.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WordBookProgress(
    @SerializedName("finished") val finishedNum: Long,
    @SerializedName("wordtotal") val totalNum: Long,
    @SerializedName("dates") val expectedFinishDate: Long,
    @SerializedName("finish_date") val finishDate: Long,
    @SerializedName("book_finish") val isFinish: Int
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readInt())

    /**
     * Writes four longs and then one int. Moving or retyping a field here without changing the
     * constructor above shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(finishedNum)
        dest.writeLong(totalNum)
        dest.writeLong(expectedFinishDate)
        dest.writeLong(finishDate)
        dest.writeInt(isFinish)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WordBookProgress> {
            override fun createFromParcel(source: Parcel): WordBookProgress {
                return WordBookProgress(source)
            }

            override fun newArray(size: Int): Array<WordBookProgress?> {
                return arrayOfNulls(size)
            }
        }
    }
}
