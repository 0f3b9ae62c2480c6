/*
 * Parcels a lesson part together with its two child lists. writeTypedList writes each Statement
 * and Question through its own writeToParcel, and createTypedArrayList rebuilds them with the
 * matching CREATOR. A null list is written as a marker and read back as null, not as an empty
 * list.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程的一个部分：type 0、1 跟读句子与题目，2 阅读文章与题目（LessonPartType）
 */
data class LessonPart(
        val id: Int = 0,
        val type: Int = 0,
        val statements: List<Statement>? = null,
        val questionList: List<Question>? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.createTypedArrayList(Statement.CREATOR),
            source.createTypedArrayList(Question.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(type)
        writeTypedList(statements)
        writeTypedList(questionList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonPart> = object : Parcelable.Creator<LessonPart> {
            override fun createFromParcel(source: Parcel): LessonPart = LessonPart(source)
            override fun newArray(size: Int): Array<LessonPart?> = arrayOfNulls(size)
        }
    }
}
