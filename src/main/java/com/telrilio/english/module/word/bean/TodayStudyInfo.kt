/*
 * Gson maps today's plan numbers from the JSON keys named in @SerializedName, and the class copies
 * them through a Parcel. The Parcel constructor reads four longs and one int in the same order
 * that writeToParcel writes them.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TodayStudyInfo(
    @SerializedName("dayword")
    val wordNum: Long,
    @SerializedName("surplusword")
    val leftLearnWordNum: Long,
    @SerializedName("progressplan_id")
    val studyPlanId: Long,
    @SerializedName("is_finish")
    val isFinish:Int,
    @SerializedName("studyplanday")
    val planStudyTime:Long

) : Parcelable {
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readInt(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(wordNum)
        dest.writeLong(leftLearnWordNum)
        dest.writeLong(studyPlanId)
        // isFinish is the only Int field, so it uses writeInt here and readInt in the constructor.
        // Using the wrong width would misalign every field after it.
        dest.writeInt(isFinish)
        dest.writeLong(planStudyTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TodayStudyInfo> = object : Parcelable.Creator<TodayStudyInfo> {
            override fun createFromParcel(source: Parcel): TodayStudyInfo {
                return TodayStudyInfo(source)
            }

            override fun newArray(size: Int): Array<TodayStudyInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
