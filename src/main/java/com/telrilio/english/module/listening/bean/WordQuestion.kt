/*
 * Holds a question's id, audio URL and answer options, and passes them through a parcel, writing
 * the options as a typed list that Answer.CREATOR rebuilds.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.module.lesson.bean.Answer

class WordQuestion(val id: Long,
                   val audio_url: String?,
                   val option: ArrayList<Answer>?) : Parcelable {
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.createTypedArrayList(Answer.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(audio_url)
        writeTypedList(option)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordQuestion> = object : Parcelable.Creator<WordQuestion> {
            override fun createFromParcel(source: Parcel): WordQuestion = WordQuestion(source)
            override fun newArray(size: Int): Array<WordQuestion?> = arrayOfNulls(size)
        }
    }
}
