/*
 * Carries user, docard, QR code, learning-days, docard activity and word check-in data as one
 * bundle that can cross Android component boundaries as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the six fields in the same order, because the values are read back by
 * position.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.user.bean.UserInfo
import com.telrilio.english.module.word.bean.WordCheckInData

data class ResultShareData(
    val userInfo: UserInfo?,
    var docardInfo: DocardInfo?,
    val userShareQrcodeInfo: UserShareQrcodeInfo?,
    val learningDaysInfo: LearningDaysInfo?,
    val docardActivityInfo: DocardActivityInfo?,
    @SerializedName("dataInfo")
    val wordCheckInData: WordCheckInData?
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes, and a null that was written comes back as
     * null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<UserInfo>(UserInfo::class.java.classLoader),
        source.readParcelable<DocardInfo>(DocardInfo::class.java.classLoader),
        source.readParcelable<UserShareQrcodeInfo>(UserShareQrcodeInfo::class.java.classLoader),
        source.readParcelable<LearningDaysInfo>(LearningDaysInfo::class.java.classLoader),
        source.readParcelable<DocardActivityInfo>(DocardActivityInfo::class.java.classLoader),
        source.readParcelable<WordCheckInData>(WordCheckInData::class.java.classLoader)
    )

    override fun describeContents() = 0

    /**
     * The flags argument is not passed on; each nested value is written with flags 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(userInfo, 0)
        writeParcelable(docardInfo, 0)
        writeParcelable(userShareQrcodeInfo, 0)
        writeParcelable(learningDaysInfo, 0)
        writeParcelable(docardActivityInfo, 0)
        writeParcelable(wordCheckInData, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultShareData> = object : Parcelable.Creator<ResultShareData> {
            override fun createFromParcel(source: Parcel): ResultShareData =
                ResultShareData(source)

            override fun newArray(size: Int): Array<ResultShareData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
