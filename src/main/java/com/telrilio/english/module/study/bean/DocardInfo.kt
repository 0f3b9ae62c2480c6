/*
 * Packs four study figures into a Parcel and back: a day count, a rank rate, a study time and a
 * total time. The Parcel constructor must read Int, Float, Int, Long in exactly the order
 * writeToParcel writes them.
 */
package com.telrilio.english.module.study.bean

import android.os.Parcel
import android.os.Parcelable

data class DocardInfo(
    val docard_day: Int,
    val rank_rate: Float,
    val study_time: Int,
    val total_time: Long
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readFloat(),
        source.readInt(),
        source.readLong()
    )

    /**
     * with(dest) returns Unit from the last write, so this expression body still fits the
     * Unit-returning override.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(docard_day)
        writeFloat(rank_rate)
        writeInt(study_time)
        writeLong(total_time)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocardInfo> = object : Parcelable.Creator<DocardInfo> {
            override fun createFromParcel(source: Parcel): DocardInfo = DocardInfo(source)
            override fun newArray(size: Int): Array<DocardInfo?> = arrayOfNulls(size)
        }
    }
}
