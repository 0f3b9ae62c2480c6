/*
 * Parcelable wrapper for one nullable picture string. writeString and readString both accept null,
 * so a missing picture survives the round trip. The constructor and writeToParcel must keep the
 * same order of fields if more are added.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class PictureInfo(
        val picture: String?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(picture)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PictureInfo> = object : Parcelable.Creator<PictureInfo> {
            override fun createFromParcel(source: Parcel): PictureInfo = PictureInfo(source)
            override fun newArray(size: Int): Array<PictureInfo?> = arrayOfNulls(size)
        }
    }

}
