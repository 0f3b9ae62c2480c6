/*
 * Carries an album's id, type, title, photo, ordering fields and creation time, parcelled field by
 * field. Equality and hash depend on id alone, so two instances with id 5 are equal whatever their
 * titles.
 */
package com.telrilio.english.music

import android.os.Parcel
import android.os.Parcelable

data class AlbumInfo(
    var id: Long,
    var type_id: Int,
    var title: String?,
    var photo: String?,

    var order: Int?,
    var sort: String?,
    var create_time: Long
) : Parcelable {
    /**
     * Read order must mirror writeToParcel exactly. Order goes through readValue because it is a
     * nullable Int, which a plain readInt could not bring back as null.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readLong()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlbumInfo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeInt(type_id)
        writeString(title)
        writeString(photo)
        // writeValue tags the value's type, so a null order survives the round trip and reads back
        // as null in the Parcel constructor.
        writeValue(order)
        writeString(sort)
        writeLong(create_time)
    }

    override fun toString(): String {
        return "AlbumInfo(id=$id, type_id=$type_id, title=$title, photo=$photo, order=$order, sort=$sort, create_time=$create_time)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumInfo> = object : Parcelable.Creator<AlbumInfo> {
            override fun createFromParcel(source: Parcel): AlbumInfo = AlbumInfo(source)
            override fun newArray(size: Int): Array<AlbumInfo?> = arrayOfNulls(size)
        }
    }
}
