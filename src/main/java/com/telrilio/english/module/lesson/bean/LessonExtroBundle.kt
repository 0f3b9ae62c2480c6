/*
 * Holds lesson run state: the mode, coins earned, a success count and several boolean flags. It is
 * made Parcelable so the state can pass between screens.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonExtroBundle(var lessonMode:Int,
                             var totalCoins:  Int = 0,
                             var comboSucceed:  Int =0,
                             var needPrePrompt: Boolean = false,
                             var isFinished:Boolean = false,
      /*返回上一页进度*/         var canPrePage:Boolean = false,
                             var canSeeOrigin:Boolean = false) : Parcelable {
    /**
     * Each Boolean travels as an Int, written as 1 or 0 and read back with == 1. The order must
     * match writeToParcel: three ints, then needPrePrompt, isFinished, canPrePage, canSeeOrigin.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1
    )

    override fun describeContents() = 0

    /**
     * The flags argument is ignored. Each Boolean is encoded as 1 for true and 0 for false, so the
     * parcel holds seven ints in constructor order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int)  = with(dest) {
        writeInt(lessonMode)
        writeInt(totalCoins)
        writeInt(comboSucceed)
        writeInt((if (needPrePrompt) 1 else 0))
        writeInt((if (isFinished) 1 else 0))
        writeInt((if (canPrePage) 1 else 0))
        writeInt((if (canSeeOrigin) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonExtroBundle> = object : Parcelable.Creator<LessonExtroBundle> {
            override fun createFromParcel(source: Parcel): LessonExtroBundle = LessonExtroBundle(source)
            override fun newArray(size: Int): Array<LessonExtroBundle?> = arrayOfNulls(size)
        }
    }
}
