/*
 * Holds one listening word item, with its text, audio, explanation, example, answer options and
 * tag info, and carries it between Android components through a Parcel. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. CREATOR is the entry point
 * Android uses to rebuild instances from a parcel.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.english.module.lesson.bean.Answer

data class ListenWordEntity(val id: Long,
                            val text: String?,
                            val sounds: String?,
                            val audio_url: String?,
                            val explains: String?,
                            val demo: String?,
                            val option: ArrayList<Answer>,
                            val tagsInfo: TagsInfo?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListenWordEntity> = object : Parcelable.Creator<ListenWordEntity> {
            override fun createFromParcel(source: Parcel): ListenWordEntity = ListenWordEntity(source)
            override fun newArray(size: Int): Array<ListenWordEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * Each read must match the type and position of its write below; reordering either side shifts
     * every later field.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createTypedArrayList(Answer.CREATOR),
            source.readParcelable<TagsInfo>(TagsInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(text)
        writeString(sounds)
        writeString(audio_url)
        writeString(explains)
        writeString(demo)
        writeTypedList(option)
        // A null tagsInfo is written as a null marker, so readParcelable gives null back.
        writeParcelable(tagsInfo, 0)
    }


}
