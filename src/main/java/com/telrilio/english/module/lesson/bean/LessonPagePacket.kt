/*
 * Holds the data for one lesson page together with its score and coins, and passes it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * fields in one shared order. updateScoreAndCoin stores a new score and adds coins according to
 * lesson mode and page type. In mode 2 it then calls isCorrect on that stored score to decide a
 * speed bonus.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel

/**
 * 上课每一个页面的数据包
 * 包含该页的分数和积分
 *
 */
data class LessonPagePacket(
        var id: Int = -1,
        var statements: List<Statement>? = null,
        var question: Question? = null,
        var type: Int = 0,
        var level: Int = -1,
        var point: List<Int>? = null,
        var score: Int = 0,//0-100
        var coin: Int = 0,//积分,
        var extroRecordTimes: Int = 0,//额外识别音频的次数
        var extroVoiceTimes: Int = 0,//额外识音的次数
        var voiceResult: BaseResultModel? = null,//这一题需要显示在总结页的音频结果
        var voiceResultType: Int = 0,//在播放时的结果类型
        var voiceRecordPath: String? = null,//该题的录音路径
        var needShowInSummary: Boolean = false,//是否需要显示在总结列表
        var lessonPart: Int = 0,//所属部分的ID
        var lessonPartType: Int = 0,//LessonPartType.xxx
        var statement: Statement? = null
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing a field in one
     * place without the other shifts every later read. The point list is filled into a new
     * ArrayList, and the boolean is rebuilt from the int that was written as 1 or 0.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(Statement.CREATOR),
            source.readParcelable(Question::class.java.classLoader),
            source.readInt(),
            source.readInt(),
            ArrayList<Int>().apply { source.readList(this, Int::class.java.classLoader) },
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readParcelable(BaseResultModel::class.java.classLoader),
            source.readInt(),
            source.readString(),
            1 == source.readInt(),
            source.readInt(),
            source.readInt() ,
            source.readParcelable(Question::class.java.classLoader)
    )




    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeTypedList(statements)
            writeParcelable(question, 0)
            writeInt(type)
            writeInt(level)
            writeList(point)
            writeInt(score)
            writeInt(coin)
            writeInt(extroRecordTimes)
            writeInt(extroVoiceTimes)
            writeParcelable(voiceResult, 0)
            writeInt(voiceResultType)
            writeString(voiceRecordPath)
            writeInt((if (needShowInSummary) 1 else 0))
            writeInt(lessonPart)
            writeInt(lessonPartType)
            writeParcelable(statement, 0)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonPagePacket> = object : Parcelable.Creator<LessonPagePacket> {
            override fun createFromParcel(source: Parcel): LessonPagePacket = LessonPagePacket(source)
            override fun newArray(size: Int): Array<LessonPagePacket?> = arrayOfNulls(size)
        }
    }

    /**
     * 类型 6、7、8 达到75分算对，其余类型需满分
     * @return 是否答对
     */
    fun isCorrect(): Boolean {
        // Types 6, 7 and 8 pass from 75 upward, so type 7 with 80 is correct; any other type needs
        // exactly 100, so type 1 with 99 is not.
        when (type) {
            6, 7, 8 -> {
                return if (score < 75) {
                    false
                } else {
                    true
                }
            }
            else -> {
                return if (score != 100) {
                    false
                } else {
                    true
                }
            }
        }
    }

    /**
     * 选择和识音题 计算分数和星星
     */
    fun updateScoreAndCoin(score: Int, lessonMode: Int, usertime: Int = 0, fillBlankNum: Int = 0) {
        // Assigned first because the mode 2 bonus below reads this.score through isCorrect. Coins
        // are added to the existing value and this method never resets coin, so calling it twice
        // for one page counts twice.
        this.score = score
        // Any lessonMode other than 1 or 2 only updates score.
        when (lessonMode) {
            1 -> {
                when (type) {
                    1, 2, 3, 5, 9, 10, 11 -> {
                        if (score == 100) {
                            coin += 4
                        }
                    }
                    13 -> {
                        if (score == 100) {
                            coin += 6
                        }
                    }
                    100 -> {
                        if (score >= 80) {
                            coin++
                        }
                    }
                    4 -> {//按填空个数给分
                        if (score == 100) {
                            // With the default fillBlankNum of 0 this falls to the else branch and
                            // gives 6 coins, the same as three or more blanks.
                            when (fillBlankNum) {
                                1 -> coin += 4
                                2 -> coin += 5
                                else -> coin += 6
                            }
                        }
                    }
                    // Scores below 75 earn nothing; for example 86 falls in 81..88 and adds 3.
                    // Type 8 is not listed for mode 1, so it earns no coin there.
                    6, 7 -> { //练音
                        when (score) {
                            in 75..80 -> coin += 2
                            in 81..88 -> coin += 3
                            in 89..94 -> coin += 4
                            in 95..100 -> coin += 5
                        }
                    }
                    else -> {
                    }
                }

            }
            2 -> {
                //练音
                when (type) {
                    6, 7, 8 -> {
                        when (score) {
                            in 75..80 -> coin += 4
                            in 81..88 -> coin += 5
                            in 89..94 -> coin += 6
                            in 95..100 -> coin += 7
                        }
                    }
                    13 -> {
                        if (score == 100) {
                            coin += 5
                        }
                    }
                    else -> {
                        if (score == 100) {
                            coin += 5
                        }
                    }
                }
                // Adds 3 when the page is correct and usertime is at most 5; because usertime
                // defaults to 0, a correct page always gets the bonus when the caller omits it.
                // Example: type 7, score 90, usertime 4 adds 6 plus 3, giving 9.
                if(isCorrect()) {
                    if (usertime <= 5) {
                        coin += 3
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return "LessonPagePacket=$id level=$level type=$type score=$score"
    }
}
