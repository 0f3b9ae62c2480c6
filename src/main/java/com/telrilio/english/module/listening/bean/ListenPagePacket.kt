/*
 * Carries one page of a listening lesson between Android components by flattening it into a
 * Parcel: the page type, an optional word list and score, at most one optional question of each
 * kind, and answer counters. The Parcel constructor rebuilds the object by reading values in
 * exactly the order writeToParcel writes them. CREATOR hands that constructor to the framework.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 听力课当前页面的包裹类
 */
data class ListenPagePacket(val listenPageType: Int//当前页面类型
                            , val wordQuestions: ArrayList<ListenWordEntity>? = null//听力的单词列表
                            , var score: Int = 0//听力的单词分数
                            , val listenWordEntity: ListenWordEntity? = null//听力单词实体
                            , val wordQuestion: WordQuestion? = null//听力练习
                            , val fillBlankQuestion: FillBlankQuestion? = null//填空题
                            , val realExamQuestion: RealExamQuestion? = null//真题
                            //问题的相关属性信息
                            , var hasAnswered: Boolean = false//是否已答题
                            , var hasLearned: Boolean = false//是否已学习
                            , var answerRightNum: Int = 0//问题回答的正确数
                            , var answerNum: Int = 0//问题回答的总数
                           ) : Parcelable {
    /**
     * Reads must mirror writeToParcel one for one, since the Parcel keeps no field names. Swapping
     * two reads of the same kind, such as answerRightNum and answerNum, would silently put each
     * value in the other property.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(ListenWordEntity.CREATOR),
            source.readInt(),
            source.readParcelable<ListenWordEntity>(ListenWordEntity::class.java.classLoader),
            source.readParcelable<WordQuestion>(WordQuestion::class.java.classLoader),
            source.readParcelable<FillBlankQuestion>(FillBlankQuestion::class.java.classLoader),
            source.readParcelable<RealExamQuestion>(RealExamQuestion::class.java.classLoader),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readInt(),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(listenPageType)
        dest.writeTypedList(wordQuestions)
        dest.writeInt(score)
        dest.writeParcelable(listenWordEntity, 0)
        dest.writeParcelable(wordQuestion, 0)
        dest.writeParcelable(fillBlankQuestion, 0)
        dest.writeParcelable(realExamQuestion, 0)
        // Booleans travel as ints, and the constructor treats only 1 as true. A null list or a
        // null nested object is written as a null marker, so optional fields come back null.
        dest.writeInt((if (hasAnswered) 1 else 0))
        dest.writeInt((if (hasLearned) 1 else 0))
        dest.writeInt(answerRightNum)
        dest.writeInt(answerNum)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which the Android framework looks up
         * by that name when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ListenPagePacket> = object : Parcelable.Creator<ListenPagePacket> {
            override fun createFromParcel(source: Parcel): ListenPagePacket =
                    ListenPagePacket(source)
            override fun newArray(size: Int): Array<ListenPagePacket?> = arrayOfNulls(size)
        }
    }

}
