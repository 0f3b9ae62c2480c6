/*
 * Carries one word record of twenty-one values, mostly nullable Strings plus a Long id and five
 * Ints, between Android components as a Parcelable. The Parcel constructor and writeToParcel keep
 * one field order: a Long, ten Strings, three Ints, one String, two Ints and four Strings. CREATOR
 * calls that constructor when the system rebuilds an instance, so all three must change together
 * when a property is added.
 */
package com.telrilio.english.module.listening.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseWordsInfo(
        val id: Long,
        val text: String?,
        val audio_url: String?,
        val speech: String?,//音标
        val intro: String?,
        val translation: String?,//单词翻译
        val explains: String?,
        val demo: String?,
        val similar: String?,
        val antonym: String?,
        val homoionym: String?,
        val grade: Int,
        val star_level: Int,
        val course_id: Int,
        val topic_id: String?,
        val create_time: Int,
        val status: Int,
        val sounds: String?,
        val example_image_url: String?,
        val example_audio_url: String?,
        val example_video_url: String?
) : Parcelable {
    /**
     * Values are read back by position, with no keys; if a read here differs in type or place from
     * writeToParcel, such as an Int read where a String was written, every later property gets
     * shifted data.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * With with, the last writeString call becomes the block's value, which is Unit, so this
     * expression body fits the override.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(text)
        writeString(audio_url)
        writeString(speech)
        writeString(intro)
        writeString(translation)
        writeString(explains)
        writeString(demo)
        writeString(similar)
        writeString(antonym)
        writeString(homoionym)
        writeInt(grade)
        writeInt(star_level)
        writeInt(course_id)
        writeString(topic_id)
        writeInt(create_time)
        writeInt(status)
        writeString(sounds)
        writeString(example_image_url)
        writeString(example_audio_url)
        writeString(example_video_url)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcel machinery looks up
         * by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CourseWordsInfo> = object : Parcelable.Creator<CourseWordsInfo> {
            override fun createFromParcel(source: Parcel): CourseWordsInfo = CourseWordsInfo(source)
            override fun newArray(size: Int): Array<CourseWordsInfo?> = arrayOfNulls(size)
        }
    }
}
