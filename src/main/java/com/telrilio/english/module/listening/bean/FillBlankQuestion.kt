/*
 * Holds one fill-blank question, with its text, two lists of path strings and a list of Answer
 * options, and passes it through a Parcel. The Parcel constructor reads the five values in the
 * order writeToParcel writes them, and CREATOR hands that constructor to the system.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.module.lesson.bean.Answer

data class FillBlankQuestion(
        val id: Long,
        val question: String?,
        val audio_path: ArrayList<String>?,
        val summary_path: ArrayList<String>?,
        val option:ArrayList<Answer>?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.createStringArrayList(),
            source.createStringArrayList(),
            source.createTypedArrayList(Answer.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(question)
        dest.writeStringList(audio_path)
        dest.writeStringList(summary_path)
        // Each Answer goes through its own writeToParcel, so createTypedArrayList with
        // Answer.CREATOR must read that same layout; a null list is written as a marker and comes
        // back null.
        dest.writeTypedList(option)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FillBlankQuestion> = object : Parcelable.Creator<FillBlankQuestion> {
            override fun createFromParcel(source: Parcel): FillBlankQuestion = FillBlankQuestion(source)
            override fun newArray(size: Int): Array<FillBlankQuestion?> = arrayOfNulls(size)
        }
    }
}
