/*
 * Groups the pages of one question type, optionally with the word entries they use, so they can be
 * passed between components as a Parcel. Both lists are written with writeTypedList and rebuilt
 * with createTypedArrayList in the same order, so the Parcel constructor and writeToParcel must
 * change together.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * 同一类型的试题类型
 */
data class ListenLessonPacketEntity(val listenPagePacket: ArrayList<ListenPagePacket>?,
                                    val wordQuestions: ArrayList<ListenWordEntity>? = null) : Parcelable {
    constructor(source: Parcel) : this(
            source.createTypedArrayList(ListenPagePacket.CREATOR),
            source.createTypedArrayList(ListenWordEntity.CREATOR)
    )

    /**
     * A null list is written as a marker that createTypedArrayList reads back as null, so null
     * survives the round trip instead of becoming an empty list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(listenPagePacket)
        writeTypedList(wordQuestions)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListenLessonPacketEntity> = object : Parcelable.Creator<ListenLessonPacketEntity> {
            override fun createFromParcel(source: Parcel): ListenLessonPacketEntity = ListenLessonPacketEntity(source)
            override fun newArray(size: Int): Array<ListenLessonPacketEntity?> = arrayOfNulls(size)
        }
    }
}
