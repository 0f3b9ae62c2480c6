/*
 * Carries poster data (picture and document lists and share-number info) across Android Parcels.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor reads them
 * back in that same order, so both must change together. CREATOR lets the platform rebuild
 * instances through that constructor.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class ResultPoster(
        val pictureList: List<PictureList>?,
        val documentList: List<DocumentList>?,
        val shareNumberInfo: ShareNumberInfo?
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them: pictures, documents, then
     * share info.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(PictureList.CREATOR),
            source.createTypedArrayList(DocumentList.CREATOR),
            source.readParcelable<ShareNumberInfo>(ShareNumberInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(pictureList)
        dest.writeTypedList(documentList)
        dest.writeParcelable(shareNumberInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultPoster> = object : Parcelable.Creator<ResultPoster> {
            override fun createFromParcel(source: Parcel): ResultPoster = ResultPoster(source)
            override fun newArray(size: Int): Array<ResultPoster?> = arrayOfNulls(size)
        }
    }
}
