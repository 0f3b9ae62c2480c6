/*
 * An id paired with a file_info string, made Parcelable so it can travel in Intents or Bundles.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonExamResourceResult  constructor(
        val id: Int,
        val file_info: String
) : Parcelable {
    /**
     * The !! throws if the parcel holds a null string, and writeToParcel always writes the
     * non-null file_info in second place.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(file_info)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonExamResourceResult> = object : Parcelable.Creator<LessonExamResourceResult> {
            override fun createFromParcel(source: Parcel): LessonExamResourceResult = LessonExamResourceResult(source)
            override fun newArray(size: Int): Array<LessonExamResourceResult?> = arrayOfNulls(size)
        }
    }
}
