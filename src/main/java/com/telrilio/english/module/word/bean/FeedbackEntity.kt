/*
 * Carries a feedback report's type plus optional question, sentence-pattern and statement details,
 * and flattens them into a Parcel so the object can be passed between Android components.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

data class FeedbackEntity(
    val feedBackType: Int,
    val questionId: Int? = null, //题目id
    var stemSentenceId: Int? = null, //句型id
    var statementParam: StatementFeedbackParam? = null) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other would misalign every later field.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readParcelable<StatementFeedbackParam>(StatementFeedbackParam::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(feedBackType)
        // writeValue keeps null distinct from zero, and readValue restores it as a nullable Int.
        writeValue(questionId)
        writeValue(stemSentenceId)
        writeParcelable(statementParam, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackEntity> = object : Parcelable.Creator<FeedbackEntity> {
            override fun createFromParcel(source: Parcel): FeedbackEntity = FeedbackEntity(source)
            override fun newArray(size: Int): Array<FeedbackEntity?> = arrayOfNulls(size)
        }
    }
}
