/*
 * Describes one wordbook and carries it between components as a Parcelable.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class WordbookInfo(
        val id: Long,
        val title: String?,
        val photo: String?,
        val intro: String?,
        val word_num: Long,
        val studyTime: Long?,
        val tag: Int?,
        val tag_txt: String?
) : Parcelable {

    /**
     * The constructor reads the eight fields in exactly the order writeToParcel writes them.
     * Moving a write without its matching read shifts every later field.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(photo)
        writeString(intro)
        writeLong(word_num)
        // studyTime and tag are nullable, so they use writeValue and readValue, which keep a null.
        // id and word_num are plain longs.
        writeValue(studyTime)
        writeValue(tag)
        writeString(tag_txt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordbookInfo> = object : Parcelable.Creator<WordbookInfo> {
            override fun createFromParcel(source: Parcel): WordbookInfo = WordbookInfo(source)
            override fun newArray(size: Int): Array<WordbookInfo?> = arrayOfNulls(size)
        }
    }
}
