/*
 * Holds a sentence id and its text, which Gson maps from sentence_text, and flattens both into a
 * Parcel.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SentenceInfo(val id: Long,
                        @SerializedName("sentence_text") val sentence: String?) : Parcelable {
    /**
     * Reads the Long and then the String in the order writeToParcel writes them; readString
     * returns null when null was written, so sentence stays nullable.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(sentence)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SentenceInfo> = object : Parcelable.Creator<SentenceInfo> {
            override fun createFromParcel(source: Parcel): SentenceInfo = SentenceInfo(source)
            override fun newArray(size: Int): Array<SentenceInfo?> = arrayOfNulls(size)
        }
    }
}
