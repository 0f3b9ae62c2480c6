/*
 * Carries a lesson catalog's course, level, unit, unit count, unit list and listening activity
 * between Android components through a Parcel. The secondary constructor reads the fields in the
 * same order writeToParcel writes them, so both must change together. CREATOR hands each incoming
 * parcel to that constructor.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class LessonCatalogEntity(
        val courseInfo: CourseInfo?,
        val levelInfo: LevelInfo?,
        val unitInfo: UnitInfo?,
        val unitNumberInfo: UnitNumberInfo?,
        val unitList: ArrayList<UnitListEntity>?,
        val activityInfo: ListenActivityInfo?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readParcelable<CourseInfo>(CourseInfo::class.java.classLoader),
            source.readParcelable<LevelInfo>(LevelInfo::class.java.classLoader),
            source.readParcelable<UnitInfo>(UnitInfo::class.java.classLoader),
            source.readParcelable<UnitNumberInfo>(UnitNumberInfo::class.java.classLoader),
            source.createTypedArrayList(UnitListEntity.CREATOR),
            source.readParcelable<ListenActivityInfo>(ListenActivityInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(courseInfo, 0)
        writeParcelable(levelInfo, 0)
        writeParcelable(unitInfo, 0)
        writeParcelable(unitNumberInfo, 0)
        // The list is written without per-item class names, so it is read back with
        // UnitListEntity.CREATOR instead of a class loader.
        writeTypedList(unitList)
        writeParcelable(activityInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonCatalogEntity> = object : Parcelable.Creator<LessonCatalogEntity> {
            override fun createFromParcel(source: Parcel): LessonCatalogEntity = LessonCatalogEntity(source)
            override fun newArray(size: Int): Array<LessonCatalogEntity?> = arrayOfNulls(size)
        }
    }
}
