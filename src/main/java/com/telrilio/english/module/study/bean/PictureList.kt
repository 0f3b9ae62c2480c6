/*
 * Parcelable holder for one nested PictureInfo. writeToParcel hands the nested object to
 * writeParcelable, which stores its class name and then calls its own writeToParcel. The Parcel
 * constructor reads it back in the same way.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class PictureList(
        val pictureInfo: PictureInfo
) : Parcelable {

    /**
     * PictureInfo's class loader is passed so that the nested object's CREATOR can be found while
     * reading.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PictureInfo>(PictureInfo::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(pictureInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PictureList> = object : Parcelable.Creator<PictureList> {
            override fun createFromParcel(source: Parcel): PictureList = PictureList(source)
            override fun newArray(size: Int): Array<PictureList?> = arrayOfNulls(size)
        }
    }
}
