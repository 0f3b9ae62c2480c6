/*
 * Bundles level, course, study statistics, current course, a daily check status and a weekly check
 * list into one Parcelable. The five nested objects travel through writeParcelable and the list
 * through writeTypedList. The parcel constructor reads them back in the same order, so both sides
 * must change together.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LevelInfo

data class StudySituation(
        val levelInfo: LevelInfo?,
        val courseInfo: CourseInfo?,
        val studiedInfo: StudyInfo?,
        val learningCourseInfo: LearnCourseInfo?,
        val dayClockStatusInfo: CheckInfo?,
        val weekClockSituationList: ArrayList<CheckInfo>?
) : Parcelable {
    /**
     * Each readParcelable uses the field class's loader and returns null where null was written,
     * and createTypedArrayList returns null for a list that was written as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<LevelInfo?>(LevelInfo::class.java.classLoader),
            source.readParcelable<CourseInfo>(CourseInfo::class.java.classLoader),
            source.readParcelable<StudyInfo?>(StudyInfo::class.java.classLoader),
            source.readParcelable<LearnCourseInfo?>(LearnCourseInfo::class.java.classLoader),
            source.readParcelable<CheckInfo?>(CheckInfo::class.java.classLoader),
            source.createTypedArrayList(CheckInfo.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(levelInfo, 0)
        writeParcelable(courseInfo, 0)
        writeParcelable(studiedInfo, 0)
        writeParcelable(learningCourseInfo, 0)
        writeParcelable(dayClockStatusInfo, 0)
        // Entries must be CheckInfo so that createTypedArrayList(CheckInfo.CREATOR) can rebuild
        // them.
        writeTypedList(weekClockSituationList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudySituation> = object : Parcelable.Creator<StudySituation> {
            override fun createFromParcel(source: Parcel): StudySituation = StudySituation(source)
            override fun newArray(size: Int): Array<StudySituation?> = arrayOfNulls(size)
        }
    }
}
