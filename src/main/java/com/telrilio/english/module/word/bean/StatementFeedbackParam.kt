/*
 * Holds an optional sentence reference and its text and passes it through a Parcel. The secondary
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class StatementFeedbackParam(
    val stemSentenceId: Int? = null, // 真題句id
    val part: Int? = null,
    val sentenceText: String? = null,
    val stemId: Int? = null // 真題ID

) : Parcelable {
    /**
     * The nullable Ints go through readValue and writeValue so that null survives the round trip.
     * Reordering any read or write would shift every later field.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(stemSentenceId)
        writeValue(part)
        writeString(sentenceText)
        writeValue(stemId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatementFeedbackParam> =
            object : Parcelable.Creator<StatementFeedbackParam> {
                override fun createFromParcel(source: Parcel): StatementFeedbackParam = StatementFeedbackParam(source)
                override fun newArray(size: Int): Array<StatementFeedbackParam?> = arrayOfNulls(size)
            }
    }
}
