/*
 * Wraps a single DocumentInfo so it can be parcelled as a nested Parcelable.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class DocumentList(
    val documentInfo: DocumentInfo
) : Parcelable {
    /**
     * The DocumentInfo class loader lets the nested type be resolved. The !! makes unparcelling
     * throw rather than put a null into the non-null field.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<DocumentInfo>(DocumentInfo::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(documentInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentList> = object : Parcelable.Creator<DocumentList> {
            override fun createFromParcel(source: Parcel): DocumentList = DocumentList(source)
            override fun newArray(size: Int): Array<DocumentList?> = arrayOfNulls(size)
        }
    }
}
