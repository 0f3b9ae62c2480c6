/*
 * Carries a current level and an isFromSummary flag between Android components as a Parcelable,
 * written and read as two ints in the same order.
 */
package com.telrilio.english.module.lesson.exam

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class LevelTestParam(
        val currentLevel: Int,
        val isFromSummary: Boolean
) : Parcelable {
    /**
     * Any int other than 1 reads back as false.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(currentLevel)
        writeInt((if (isFromSummary) 1 else 0))
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, as Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LevelTestParam> = object : Parcelable.Creator<LevelTestParam> {
            override fun createFromParcel(source: Parcel): LevelTestParam = LevelTestParam(source)
            override fun newArray(size: Int): Array<LevelTestParam?> = arrayOfNulls(size)
        }
    }
}
