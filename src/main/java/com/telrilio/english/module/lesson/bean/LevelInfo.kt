/*
 * Describes one level (id, title, level number and an end flag) and parcels it between Android
 * components; the Parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class LevelInfo(
        val id: Long,
        val title: String,//程度名字
        val level: Int,//程度
        val is_end: Int//是否为最后的程度
) :Parcelable{
    /**
     * The title is forced non-null with !!, so a parcel that holds a null string there throws
     * NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readInt(),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeLong(id)
            writeString(title)
            writeInt(level)
            writeInt(is_end)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LevelInfo> = object : Parcelable.Creator<LevelInfo> {
            override fun createFromParcel(source: Parcel): LevelInfo {
                return LevelInfo(source)
            }

            override fun newArray(size: Int): Array<LevelInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
         return "LevelInfo(id=$id, title=$title, level=$level, is_end=$is_end)"
    }

}
