/*
 * Tracks one study session over a lesson as an ordered list of ListenQuestionType sections, each
 * holding its own pages. The outer currentProgress indexes the active section, and each section
 * keeps its own page index. The navigation methods move only the section index, and the reset
 * methods clear progress, scores or answer counts. getStudyProgressInfo combines both indices into
 * answered and total page counts. The object travels as a Parcel, so the Parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.module.lesson.bean.LessonCategory
import kotlin.jvm.JvmField

/**
 * 单次学习的
 * 一个lessonEntity,和N个ListenQuestionType
 * ListenQuestionType := N ListenPagePacket
 */
data class ListenLearnEntity(val lessonEntity: LessonCategory,
                             var currentProgress: Int = 0,
                             var lessonPageList: ArrayList<ListenQuestionType> = ArrayList()) : Parcelable {

    /**
     * Reads lessonEntity, then the section index, then the section list, which mirrors the write
     * order in writeToParcel.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<LessonCategory>(LessonCategory::class.java.classLoader),
            source.readInt(),
            source.createTypedArrayList(ListenQuestionType.CREATOR)
    )

    fun resetProgressAndScore() {
        currentProgress = 0
        lessonPageList.forEach { listenQuestionType ->
            listenQuestionType.currentProgress = 0
            listenQuestionType.listenPagePacket?.listenPagePacket?.forEach {
                it.hasLearned = false
                it.score = 0
            }
        }
    }

    fun resetAnswerNum() {
        lessonPageList.forEach { listenQuestionType ->
            listenQuestionType.listenPagePacket?.listenPagePacket?.forEach {
                it.answerNum = 0
                it.answerRightNum = 0
            }
        }
    }

    /**
     * Indexes lessonPageList with currentProgress, so an empty list or an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    fun resetCurrentQuestionTypeIndex() {
        lessonPageList[currentProgress].currentProgress = 0
    }

    /**
     * True only while a later section exists: with 3 sections it is true at indices 0 and 1 and
     * false at 2. next and previous do no bounds checks, so callers test hasNext or hasPrevious
     * first.
     */
    fun hasNext(): Boolean {
        return lessonPageList.isNotEmpty() && (currentProgress < lessonPageList.size - 1)
    }

    fun next() {
        currentProgress++
    }

    fun hasPrevious(): Boolean {
        return currentProgress > 0
    }

    fun previous() {
        currentProgress--
    }

    fun clear() {
        currentProgress = 0
        lessonPageList.clear()
    }

    /**
     * Sections before the current one count all their pages, the current one counts its page index
     * plus one, and later sections count none. For example, with sections of 4 and 5 pages,
     * section index 1 and page index 2, answered is 4+3=7 and total is 9.
     */
    fun getStudyProgressInfo(): StudyProgressInfo {
        var answered = 0
        var total = 0
        lessonPageList.forEachIndexed { index, questionType ->
            val count = questionType.listenPagePacket?.listenPagePacket?.size ?: 0
            total += count
            when {
                currentProgress > index -> answered += count
                currentProgress == index -> answered += questionType.currentProgress + 1
            }
        }
        return StudyProgressInfo(answered, total)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(lessonEntity, 0)
        writeInt(currentProgress)
        writeTypedList(lessonPageList)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListenLearnEntity> = object : Parcelable.Creator<ListenLearnEntity> {
            override fun createFromParcel(source: Parcel): ListenLearnEntity = ListenLearnEntity(source)
            override fun newArray(size: Int): Array<ListenLearnEntity?> = arrayOfNulls(size)
        }
    }
}
