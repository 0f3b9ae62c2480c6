/*
 * Holds one notebook entry as five Long fields and flattens it into a parcel as a fixed sequence
 * of longs, which the Parcel constructor reads back in the same order.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

data class VocabularyNotebookInfo(
    val id: Long,
    val user_id: Long,
    val course_words_id: Long,
    val topic_id: Long,
    val add_time: Long
) : Parcelable {
    /**
     * The reads are positional: id, user_id, course_words_id, topic_id, add_time; changing the
     * order on one side alone silently shifts values between fields.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeLong(user_id)
        writeLong(course_words_id)
        writeLong(topic_id)
        writeLong(add_time)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VocabularyNotebookInfo> = object : Parcelable.Creator<VocabularyNotebookInfo> {
            override fun createFromParcel(source: Parcel): VocabularyNotebookInfo = VocabularyNotebookInfo(source)
            override fun newArray(size: Int): Array<VocabularyNotebookInfo?> = arrayOfNulls(size)
        }
    }
}
