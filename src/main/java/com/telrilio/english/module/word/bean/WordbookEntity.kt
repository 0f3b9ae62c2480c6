/*
 * Holds three nullable parts that Gson fills from the keys wordbookInfo, wordbookCateInfo and
 * userWordbookInfo. The whole entity is made Parcelable by nesting each part's own parceling.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class WordbookEntity(
        @SerializedName("wordbookInfo") val wordBookInfo: WordbookInfo?,
        @SerializedName("wordbookCateInfo") val wordbookGroup: WordbookGroup?,
        @SerializedName("userWordbookInfo") val wordbookStatusInfo: WordbookStatusInfo?
) : Parcelable {
    /**
     * Reads the three parts in the order they were written. It passes each class's own class
     * loader so the nested creators can be found when rebuilding.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<WordbookInfo>(WordbookInfo::class.java.classLoader),
            source.readParcelable<WordbookGroup>(WordbookGroup::class.java.classLoader),
            source.readParcelable<WordbookStatusInfo>(WordbookStatusInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // A null part is written as a null marker and read back as null. Each nested write is
        // given flags 0, not the incoming flags.
        writeParcelable(wordBookInfo, 0)
        writeParcelable(wordbookGroup, 0)
        writeParcelable(wordbookStatusInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WordbookEntity> = object : Parcelable.Creator<WordbookEntity> {
            override fun createFromParcel(source: Parcel): WordbookEntity = WordbookEntity(source)
            override fun newArray(size: Int): Array<WordbookEntity?> = arrayOfNulls(size)
        }
    }
}
