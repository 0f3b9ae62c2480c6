/*
 * Carries a wordbook group's title and sort value between components as a Parcelable.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Both fields may be null. writeValue and readValue keep a null sort as null, and the reads in the
 * Parcel constructor follow the write order.
 */
data class WordbookGroup(
        val title: String?,
        val sort: Int?
) : Parcelable {

    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeValue(sort)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordbookGroup> = object : Parcelable.Creator<WordbookGroup> {
            override fun createFromParcel(source: Parcel): WordbookGroup = WordbookGroup(source)
            override fun newArray(size: Int): Array<WordbookGroup?> = arrayOfNulls(size)
        }
    }
}
