/*
 * Pairs a word's info with a mutable flag for whether its meaning is displayed, and parcels both
 * for passing between Android components.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.telrilio.english.module.listening.bean.CourseWordsInfo

data class WordEntity(val wordsInfo: CourseWordsInfo?,
                      var showWordMeaning: Boolean) : Parcelable {
    /**
     * The Boolean travels as an int: 1 reads back as true and any other value as false, which
     * matches the 1 or 0 written below.
     */
    constructor(source: Parcel) : this(source.readParcelable(CourseWordsInfo::class.java.classLoader), 1 == source.readInt()) {

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(wordsInfo, 0)
        dest.writeInt(if (showWordMeaning) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WordEntity> {
            override fun createFromParcel(source: Parcel): WordEntity {
                return WordEntity(source)
            }

            override fun newArray(size: Int): Array<WordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
