/*
 * Pairs the en and cn strings, either of which may be null, and makes the pair Parcelable so
 * RealExamQuestion can nest it in its own parcel.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

data class OriginalText(val en: String?, val cn: String?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OriginalText> = object : Parcelable.Creator<OriginalText> {
            override fun createFromParcel(source: Parcel): OriginalText = OriginalText(source)
            override fun newArray(size: Int): Array<OriginalText?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * en is written before cn, the same order the Parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(en)
        writeString(cn)
    }
}
