/*
 * Groups the data kept for one word, including course, user status, sentences, notebook entry,
 * next word and tags, as Gson fills it; three fields are renamed from their JSON keys. It travels
 * as a Parcelable by nesting each part's own parcel form, and every part may be null.
 */
package com.telrilio.english.module.word.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.listening.bean.TagsInfo
import com.telrilio.english.module.listening.bean.VocabularyNotebookInfo

data class WordDetailEntity(
        val wordsInfo: CourseWordsInfo?,
        val courseInfo: CourseInfo?,
        @SerializedName("userWordsStatusInfo")
        val userWordStatusInfo: WordStatusInfo?,
        @SerializedName("phrasesList")
        val mySentenceList: ArrayList<MySentence>?,
        @SerializedName("vocabularyNotebookInfo")
        val vocabularyInfo: VocabularyNotebookInfo?,
        val nextInfo: NextWordInfo?,
        val tagsInfo: TagsInfo?) : Parcelable {
    /**
     * Each nested object is read with its own class's loader so the runtime can find its CREATOR.
     * The list instead uses MySentence.CREATOR directly, so it must be written with
     * writeTypedList, not writeParcelable.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(CourseWordsInfo::class.java.classLoader),
            source.readParcelable(CourseInfo::class.java.classLoader),
            source.readParcelable(WordStatusInfo::class.java.classLoader),
            source.createTypedArrayList(MySentence.CREATOR),
            source.readParcelable(VocabularyNotebookInfo::class.java.classLoader),
            source.readParcelable(NextWordInfo::class.java.classLoader),
            source.readParcelable(TagsInfo::class.java.classLoader)) {
    }

    /**
     * Each nested write passes 0 rather than flags. The order here must mirror the constructor's
     * reads item for item: six objects, with the typed list fourth.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(wordsInfo, 0)
        dest.writeParcelable(courseInfo, 0)
        dest.writeParcelable(userWordStatusInfo, 0)
        dest.writeTypedList(mySentenceList)
        dest.writeParcelable(vocabularyInfo, 0)
        dest.writeParcelable(nextInfo, 0)
        dest.writeParcelable(tagsInfo, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WordDetailEntity> {
            override fun createFromParcel(source: Parcel): WordDetailEntity {
                return WordDetailEntity(source)
            }

            override fun newArray(size: Int): Array<WordDetailEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
