/*
 * Holds one list item's download progress and status, and makes them Parcelable so they can travel
 * inside an Intent or Bundle.
 */
package com.telrilio.english.music

import android.os.Parcel
import android.os.Parcelable

/**
 * 描述 : 下载状态
 */
data class DownloadInfo(

        //进度
        var progress: Int = 0,

        //0：未下载 2：已下载
        var downloadStatus: Int = 0
) : Parcelable {

    /**
     * Reads the two ints in the same order writeToParcel writes them; reordering either side would
     * swap progress and status.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(progress)
            writeInt(downloadStatus)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadInfo> = object : Parcelable.Creator<DownloadInfo> {
            override fun createFromParcel(source: Parcel): DownloadInfo = DownloadInfo(source)
            override fun newArray(size: Int): Array<DownloadInfo?> = arrayOfNulls(size)
        }
    }
}
