/*
 * Holds the state of one lesson run: its category, its page packets, a cursor into them, question
 * counts, a combo count and a coin total. The cursor starts at -1, meaning no page is selected
 * yet, so the first next() returns page 0. Callers should check hasNext() or hasPre() before
 * moving the cursor. restart() rewinds to page 0 and wipes per-page results, while clear() sets
 * the cursor back to -1 and empties the list. Both reload the coin total from the stored user's
 * balance.
 */
package com.telrilio.english.module.lesson

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LessonPagePacket

class LessonEntity(var category: LessonCategory,
                   var curIndex: Int = -1,
                   var lessonPagePackets: MutableList<LessonPagePacket> = arrayListOf(),
                   var statementSentences: Int = 0,
                   var voiceQuestions: Int = 0,
                   var otherQuestions: Int = 0,
                   var canSeeOrigin: Boolean = false,
                   var comboSucceed: Int = 0,
                   var totalCoins: Int = 0  //总金币数
) : Parcelable {

    /**
     * The fields are read in exactly the order writeToParcel writes them. canSeeOrigin comes back
     * as true only when the stored int is 1.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<LessonCategory>(LessonCategory::class.java.classLoader),
            parcel.readInt(),
            parcel.createTypedArrayList(LessonPagePacket.CREATOR),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            1 == parcel.readInt(),
            parcel.readInt(),
            parcel.readInt())

    fun restart(context: Context) {
        curIndex = 0
        comboSucceed = 0
        totalCoins = 0
        canSeeOrigin = false
        // The coin total starts from the saved user's coin balance, or 0 when no user or coin info
        // is stored.
        totalCoins = UserManager.getUserEntity(context)?.userCoinInfo?.balance ?: 0
        // The packets are kept, but their score, coin, extra attempt counters and voice result are
        // reset so the lesson can be played again.
        lessonPagePackets.forEach {
            it.score = 0
            it.coin = 0
            it.extroRecordTimes = 0
            it.extroVoiceTimes = 0
            it.voiceResult = null
            it.voiceResultType = 0
        }
    }

    fun clear(context: Context) {
        curIndex = -1
        comboSucceed = 0
        totalCoins = 0
        canSeeOrigin = false
        totalCoins = UserManager.getUserEntity(context)?.userCoinInfo?.balance ?: 0
        lessonPagePackets.clear()
    }

    /**
     * This throws when curIndex is -1 (before the first next()) or when the list is empty.
     */
    fun curPage(): LessonPagePacket {
        return lessonPagePackets[curIndex]
    }

    fun hasNext(): Boolean {
        // With curIndex -1 and 3 pages, -1+1 < 3 holds, so next() can return page 0. At index 2, 3
        // < 3 fails, so there is no next page.
        return lessonPagePackets.isNotEmpty() && curIndex + 1 < lessonPagePackets.size
    }

    fun hasPre(): Boolean {
        return lessonPagePackets.isNotEmpty() && curIndex > 0
    }

    /**
     * The cursor is moved before it is read, so call this only after hasPre() returns true, and
     * call next() only after hasNext().
     */
    fun pre(): LessonPagePacket {
        return lessonPagePackets[--curIndex]
    }

    fun next(): LessonPagePacket {
        return lessonPagePackets[++curIndex]
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(category, 0)
        parcel.writeInt(curIndex)
        parcel.writeTypedList(lessonPagePackets)
        parcel.writeInt(statementSentences)
        parcel.writeInt(voiceQuestions)
        parcel.writeInt(otherQuestions)
        parcel.writeInt(if (canSeeOrigin) 1 else 0)
        parcel.writeInt(comboSucceed)
        parcel.writeInt(totalCoins)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonEntity> = object : Parcelable.Creator<LessonEntity> {
            override fun createFromParcel(parcel: Parcel): LessonEntity {
                return LessonEntity(parcel)
            }

            override fun newArray(size: Int): Array<LessonEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
