/*
 * Models one exam listening question: its audio paths, analysis, original text and sub-questions.
 * It can be read from JSON by Gson and passed between components as a Parcelable. Gson fills
 * audioList from the audio_path key and subQuestionList from the option key. Through
 * QuestionControl, reset wipes the chosen answers and leaves the question data itself untouched.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.listening.QuestionControl

data class RealExamQuestion(val id: Long,
                            @SerializedName("audio_path") val audioList: ArrayList<String>?,
                            val analysis: String?, val original: OriginalText?,
                            @SerializedName("option") val subQuestionList: ArrayList<SubRealExamQuestion>?)
    : Parcelable, QuestionControl {
    /**
     * Only yourAnswer of each sub-question is cleared; with a null list nothing happens.
     */
    override fun reset() {
        subQuestionList?.forEach { it.yourAnswer = null }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RealExamQuestion> = object : Parcelable.Creator<RealExamQuestion> {
            override fun createFromParcel(source: Parcel): RealExamQuestion = RealExamQuestion(source)
            override fun newArray(size: Int): Array<RealExamQuestion?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
            source.readLong(),
            source.createStringArrayList(),
            source.readString(),
            source.readParcelable<OriginalText>(OriginalText::class.java.classLoader),
            source.createTypedArrayList(SubRealExamQuestion.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeStringList(audioList)
        writeString(analysis)
        // original is nested as its own Parcelable, and a null value comes back as null.
        writeParcelable(original, 0)
        writeTypedList(subQuestionList)
    }
}
