/*
 * Carries a single Long id, next_words_id, as a Parcelable so it can travel in an Intent or
 * Bundle.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class NextWordInfo(val next_words_id: Long) : Parcelable {
    /**
     * Rebuilds the object from the one Long that writeToParcel writes; the id is a non-null Long,
     * so no null marker is needed.
     */
    constructor(source: Parcel) : this(
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(next_words_id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NextWordInfo> = object : Parcelable.Creator<NextWordInfo> {
            override fun createFromParcel(source: Parcel): NextWordInfo = NextWordInfo(source)
            override fun newArray(size: Int): Array<NextWordInfo?> = arrayOfNulls(size)
        }
    }
}
