/*
 * Pairs an optional notebook record with optional course-word data so both travel in one parcel;
 * each nested object is written with writeParcelable and read back in the same order.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

data class VocabularyEntity(
    val vocabularyNotebookInfo: VocabularyNotebookInfo? = null,
    var courseWordsInfo: CourseWordsInfo? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readParcelable<VocabularyNotebookInfo>(VocabularyNotebookInfo::class.java.classLoader),
        source.readParcelable<CourseWordsInfo>(CourseWordsInfo::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(vocabularyNotebookInfo, 0)
        writeParcelable(courseWordsInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VocabularyEntity> = object : Parcelable.Creator<VocabularyEntity> {
            override fun createFromParcel(source: Parcel): VocabularyEntity = VocabularyEntity(source)
            override fun newArray(size: Int): Array<VocabularyEntity?> = arrayOfNulls(size)
        }
    }
}
