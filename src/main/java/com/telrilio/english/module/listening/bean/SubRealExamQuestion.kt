/*
 * Holds one sub-question: its text, its answer options and the chosen answer. The chosen answer is
 * the only mutable field, and RealExamQuestion.reset clears it.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.module.lesson.bean.Answer

data class SubRealExamQuestion(
        val option: List<Answer>?,
        var yourAnswer: Answer? = null,
        val question: String? = null)
    : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubRealExamQuestion> = object : Parcelable.Creator<SubRealExamQuestion> {
            override fun createFromParcel(source: Parcel): SubRealExamQuestion = SubRealExamQuestion(source)
            override fun newArray(size: Int): Array<SubRealExamQuestion?> = arrayOfNulls(size)
        }
    }

    /**
     * yourAnswer is read with readSerializable, so Answer must also be Serializable; the options
     * are read through Answer.CREATOR instead.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(Answer.CREATOR),
            source.readSerializable() as Answer?,
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(option)
        // writeSerializable accepts null, which matches the nullable cast on read.
        writeSerializable(yourAnswer)
        writeString(question)
    }

}
