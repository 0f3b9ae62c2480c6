/*
 * One answer option that can cross a Parcel or go through Java serialization. writeToParcel writes
 * the five constructor fields and then wordState, and the Parcel constructor reads them back in
 * that order. wordState is not a constructor parameter, so it is restored in the constructor body
 * after the others have been read.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 选项；wordState 是填空时客户端的状态（WordState），不参与比较
 */
data class Answer(
        val text: String = "",
        val is_right: Int? = 0,
        val audio_path: String = "",
        val image_path: String = "",
        val explains: String? = null
) : Parcelable, Serializable {
    var wordState: Int = 0

    /**
     * readValue keeps a null is_right as null. The three non-null strings fall back to empty if
     * the parcel holds null.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString()
    ) {
        // Read last because writeToParcel writes it last; moving either side shifts this value.
        wordState = source.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeValue(is_right)
        writeString(audio_path)
        writeString(image_path)
        writeString(explains)
        writeInt(wordState)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Answer> = object : Parcelable.Creator<Answer> {
            override fun createFromParcel(source: Parcel): Answer = Answer(source)
            override fun newArray(size: Int): Array<Answer?> = arrayOfNulls(size)
        }
    }
}
