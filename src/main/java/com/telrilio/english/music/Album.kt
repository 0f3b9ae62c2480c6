/*
 * Holds one album as parsed by Gson (its info, its song list and a download state) and lets it
 * travel through Android Parcels. Equality and hashing look only at albumInfo, so two albums whose
 * info compares equal are equal even if their songs or download state differ.
 */
package com.telrilio.english.music

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Album(
        @field:SerializedName("repeaterlessonInfo")
        val albumInfo: AlbumInfo?,
        @field:SerializedName("repeaterlessonfileInfo")
        val songList: List<Song>?,

        var downloadInfo: DownloadInfo?
) : Parcelable {
    /**
     * Reads in the exact order writeToParcel writes: info, typed song list, download info.
     * Changing one side without the other misaligns every later read.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<AlbumInfo>(AlbumInfo::class.java.classLoader),
            source.createTypedArrayList(Song.CREATOR),
            source.readParcelable<DownloadInfo>(DownloadInfo::class.java.classLoader)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Album

        if (albumInfo != other.albumInfo) return false

        return true
    }

    override fun hashCode(): Int {
        return albumInfo?.hashCode() ?: 0
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(albumInfo, 0)
        writeTypedList(songList)
        writeParcelable(downloadInfo, 0)
    }

    override fun toString(): String {
        return "Album(albumInfo=$albumInfo, songList=$songList, downloadInfo=$downloadInfo)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Album> = object : Parcelable.Creator<Album> {
            override fun createFromParcel(source: Parcel): Album = Album(source)
            override fun newArray(size: Int): Array<Album?> = arrayOfNulls(size)
        }
    }
}
