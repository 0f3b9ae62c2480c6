/*
 * A question parcelled in declaration order. String lists use writeStringList and
 * createStringArrayList, answers use the typed-list calls with Answer.CREATOR, and the nullable
 * Ints use writeValue and readValue. point is written as one generic value, read back as a list of
 * unknown element type, and each element is then cast to Int.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程压缩包 data.json 中的一道题
 */
data class Question(
        val id: Int? = null,
        val type: Int = 0,//LessonType
        val question: String? = null,
        val questions: List<String?>? = null,//听写的每个小题
        val answerList: ArrayList<Answer>? = null,
        val image_path: List<String>? = null,
        val audio_path: ArrayList<String>? = null,
        val summary_path: List<String>? = null,
        val text_type: Int? = null,//1 英文 2 中英 3 中文
        val point: List<Int>? = null//考察的知识点 ExamElement
) : Parcelable {
    /**
     * Lists come back as ArrayList whatever list type was written, and a list written as null
     * comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readInt(),
            source.readString(),
            source.createStringArrayList(),
            source.createTypedArrayList(Answer.CREATOR),
            source.createStringArrayList(),
            source.createStringArrayList(),
            source.createStringArrayList(),
            source.readValue(Int::class.java.classLoader) as Int?,
            (source.readValue(List::class.java.classLoader) as List<*>?)?.map { it as Int }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeInt(type)
        writeString(question)
        writeStringList(questions)
        writeTypedList(answerList)
        writeStringList(image_path)
        writeStringList(audio_path)
        writeStringList(summary_path)
        writeValue(text_type)
        // writeValue stores each Integer with its own type tag, so the elements read back as
        // Integers and the cast in the constructor succeeds.
        writeValue(point)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Question> = object : Parcelable.Creator<Question> {
            override fun createFromParcel(source: Parcel): Question = Question(source)
            override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
        }
    }
}
