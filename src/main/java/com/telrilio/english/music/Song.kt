/*
 * Describes one audio track and makes it Parcelable. CREATOR rebuilds each Song through the Parcel
 * constructor.
 */
package com.telrilio.english.music

import android.os.Parcel
import android.os.Parcelable

/**
 * 音频
 */
data class Song(
        val id: Long,
        val part: String,
        val sort: Int,
        val course_id: Int,
        val url: String
) : Parcelable {
    /**
     * The order matches writeToParcel exactly. sort and course_id are both read with readInt, so
     * swapping them would go unnoticed.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(part)
        writeInt(sort)
        writeInt(course_id)
        writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Song> = object : Parcelable.Creator<Song> {
            override fun createFromParcel(source: Parcel): Song = Song(source)
            override fun newArray(size: Int): Array<Song?> = arrayOfNulls(size)
        }
    }
}
