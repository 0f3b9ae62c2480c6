/*
 * Wraps an optional SentenceInfo, which Gson reads from the JSON key phrasesInfo, and lets it be
 * passed through a Parcel.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MySentence(@SerializedName("phrasesInfo") val sentenceInfo: SentenceInfo?) :
        Parcelable {
    constructor(source: Parcel) : this(
            source.readParcelable<SentenceInfo>(SentenceInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Flag 0 writes the nested object plainly; a null sentenceInfo is written as null, and the
        // Parcel constructor reads it back as null.
        writeParcelable(sentenceInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MySentence> = object : Parcelable.Creator<MySentence> {
            override fun createFromParcel(source: Parcel): MySentence = MySentence(source)
            override fun newArray(size: Int): Array<MySentence?> = arrayOfNulls(size)
        }
    }
}
