/*
 * Carries two nullable strings across a Parcel, writing and reading them in the same order.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class DocumentInfo(
    val document: String? = "",
    val original_text: String? = ""
) : Parcelable {
    /**
     * readString can return null, which the nullable fields accept. The empty-string defaults only
     * apply when the class is built directly.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(document)
        dest.writeString(original_text)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentInfo> = object : Parcelable.Creator<DocumentInfo> {
            override fun createFromParcel(source: Parcel): DocumentInfo = DocumentInfo(source)
            override fun newArray(size: Int): Array<DocumentInfo?> = arrayOfNulls(size)
        }
    }
}
