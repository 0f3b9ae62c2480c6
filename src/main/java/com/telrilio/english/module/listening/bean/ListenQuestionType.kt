/*
 * Tracks the learner's position inside one listening lesson packet and can be sent through a
 * Parcel. The type code, the wrapped packet, the progress index and the learned flag are written
 * and read back in the same order. Navigation moves currentProgress as an index over the packet's
 * page list.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 包裹的对象类型
 */
data class ListenQuestionType(val type: Int
                              , val listenPagePacket: ListenLessonPacketEntity
                              , var currentProgress: Int = 0//当前进度
                              , var hasLearned: Boolean = false//是否已经学习过
                             ) : Parcelable {

    /**
     * Stores only the numeric code of the ListenLessonType, so callers can pass the enum-like
     * object instead of its int.
     */
    constructor(listenLessonType: ListenLessonType
                , listenPagePacket: ListenLessonPacketEntity
                , currentIndex: Int = 0
                , hasLearned: Boolean = false) : this(listenLessonType.type, listenPagePacket, currentIndex, hasLearned)

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readParcelable<ListenLessonPacketEntity>(ListenLessonPacketEntity::class.java.classLoader)  ,
            source.readInt(),
            1 == source.readInt()
    )

    /**
     * Returns true only while currentProgress is below the last index. With 3 pages, progress 0
     * and 1 give true and 2 gives false. A null or empty list always gives false.
     */
    fun hasNext(): Boolean {
        return if (listenPagePacket.listenPagePacket.isNullOrEmpty()) false else currentProgress < listenPagePacket.listenPagePacket.size - 1
    }

    /**
     * Has no bounds check, so call it only after hasNext returns true. Otherwise the index can
     * move past the last page.
     */
    fun next() {
        this.currentProgress++
    }

    fun hasPrevious(): Boolean {
        return currentProgress > 0
    }

    fun previous() {
        this.currentProgress--
    }

    fun initProgress() {
        this.currentProgress = 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeParcelable(listenPagePacket, 0)
        dest.writeInt(currentProgress)
        dest.writeInt((if (hasLearned) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListenQuestionType> = object : Parcelable.Creator<ListenQuestionType> {
            override fun createFromParcel(source: Parcel): ListenQuestionType =
                    ListenQuestionType(source)
            override fun newArray(size: Int): Array<ListenQuestionType?> = arrayOfNulls(size)
        }
    }

}
