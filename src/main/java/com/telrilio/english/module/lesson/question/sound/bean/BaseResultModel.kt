/*
 * Holds a pronunciation test result (overall score, per-character scores, pronunciation and
 * fluency) and passes it between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two must change together. The nested per-character model follows the same pattern and is stored
 * as a typed list inside the outer parcel.
 */
package com.telrilio.english.module.lesson.question.sound.bean

import android.os.Parcel
import android.os.Parcelable

/*
 * json解析测评结果
 */
class BaseResultModel(
    var originText: String = "",  //原文(单词、句子)
    var score: Double = 0.0,  //得分
    var scores: MutableList<SingleResultModel> = mutableListOf(),//对组成词、句的每个字母的评分明细 (array)
    var pronounce: Double = 0.0, //发音
    var fluency: Double = 0.0  //流利度
) :Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseResultModel> = object : Parcelable.Creator<BaseResultModel> {
            override fun createFromParcel(source: Parcel): BaseResultModel = BaseResultModel(source)
            override fun newArray(size: Int): Array<BaseResultModel?> = arrayOfNulls(size)
        }
    }

    class SingleResultModel(val char: String, val score: Double):Parcelable{
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
            writeString(char)
            writeDouble(score)
             Unit
        }

        override fun describeContents(): Int = 0
         companion object {
             @JvmField
             val CREATOR: Parcelable.Creator<SingleResultModel> = object : Parcelable.Creator<SingleResultModel> {
                 override fun createFromParcel(source: Parcel): SingleResultModel = SingleResultModel(source)
                 override fun newArray(size: Int): Array<SingleResultModel?> = arrayOfNulls(size)
             }
         }

        /**
         * Reads char then score, matching writeToParcel; the !! throws if a null string was
         * written.
         */
        constructor(source: Parcel):this(source.readString()!!,source.readDouble())
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int)  = with(dest){
        writeString(originText)
        writeDouble(score)
        // The list is written as a count followed by each element, and it is rebuilt with
        // createTypedArrayList using the nested CREATOR.
        writeTypedList(scores)
        writeDouble(pronounce)
        writeDouble(fluency)
         Unit
    }

    /**
     * Reading out of the written order would shift every later field.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readDouble(),
        source.createTypedArrayList(SingleResultModel.CREATOR)!!,
         source.readDouble(),
         source.readDouble()
    )
}
