/*
 * Runs one part of a levelled exam on the device. It records answers, picks each next question
 * from per-level lesson lists, decides when the part ends and at which level, and sends averaged
 * skill scores to the server. Callers record an answer with finish(), which puts it at the front
 * of doneLessons, and then call next(). next() reads that newest-first history to measure the
 * streak at the current level, and either returns the next lesson or calls termination() and
 * returns null. termination() fills resultLevel and finishExam, which submit() turns into a grade,
 * and the whole state can travel as a Parcelable.
 */
package com.telrilio.english.module.lesson

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.dianping.logan.Logan
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.model.LessonModel
import com.jiongbull.jlog.JLog

/**
 * doneLessons and lastDoneLessons hold the newest answer at index 0. level1 to level5 are read by
 * index, so each must hold enough lessons for the counts next() reaches. In this class warmup is
 * read only for its size. resultLevel stays -1 until termination() runs. Only the constructor
 * properties are written to the Parcel, compared and hashed.
 */
data class LessonExamEntity constructor(
    var partId: Int = -1,
    var curLesson: LessonPagePacket? = null,
    var lastLevel: Int = 1, // 上次等级
    var resultLevel: Int = -1,
    var finishExam: Boolean = false, // 是否完成测试

    var doneLessons: MutableList<LessonPagePacket> = arrayListOf(), // 已测评课程
    var warmup: MutableList<LessonPagePacket> = arrayListOf(), // 热身题
    var level1: MutableList<LessonPagePacket> = arrayListOf(),
    var level2: MutableList<LessonPagePacket> = arrayListOf(),
    var level3: MutableList<LessonPagePacket> = arrayListOf(),
    var level4: MutableList<LessonPagePacket> = arrayListOf(),
    var level5: MutableList<LessonPagePacket> = arrayListOf(),
    // 记录上一次评测后的记录，用于计算提交调用的分数
    var lastDoneLessons: MutableList<LessonPagePacket> = arrayListOf(),

    var needTestMic: Boolean = true // 是否需要录音检测
) : Parcelable {
    // 是否是热身题
    fun isWarmUp() = (partId == 1 || partId == 3) && curLesson != null && curLesson!!.id < warmup.size
    // 非热身题，完成题数
    fun getLessonTotal() = if (isWarmUp()) warmup.size else 25
    // 当前进度
    fun getCurProgress(): Int {
        // During warm-up the stored lesson's id serves as its position in the warm-up list.
        // Otherwise the number of recorded answers is used.
        var pos: Int = if (isWarmUp()) curLesson!!.id
        else doneLessons.size
        // Turns a zero-based count into a one-based question number, so three recorded answers
        // show question 4 of 25.
        return pos + 1
    }

    /**
     * 本地生成
     * 根据已测列表进行级别调整
     */
    fun next(view: View): LessonPagePacket? {
        // When no lesson is set this is null. The streak below then counts as zero, no level case
        // matches, and curLesson comes back unchanged unless 25 answers are already recorded.
        val curLevel = curLesson?.level
        // The 25th recorded answer ends the part at the level of that newest answer, which sits at
        // index 0.
        if (doneLessons.size == 25) {
            if (AppUtils.isAppDebug()) {
                Logan.w("总答题数=${25}则结束当前part${partId}测试,定级level${doneLessons[0].level}", 1)
                SnackbarUtils.with(view)
                    .setDuration(-2)
                    .setMessage("总答题数=${25}则结束当前part${partId}测试,定级level${doneLessons[0].level}")
                    .setAction("ok", click)
                    .show()
            }
            termination(doneLessons[0].level)
            return null
        }

        // Because history is newest first, the index of the first entry at another level equals
        // the streak length at curLevel. For example, levels [3, 3, 3, 2, 2] with curLevel 3 give
        // 3, and if every entry matches, the whole list size is the streak.
        var total = doneLessons.indexOfFirst { it.level != curLevel }
        // 获取当前级别在当前part的连续答题数
        if (total == -1) total = doneLessons.size
        Logan.w("next curPart = $partId  curLevel = $curLevel  total = $total", 1)
        // Part 3 opens with a phase that stays on the starting level for the first 8 answers (1 if
        // isCrazy() were true) and then drops one level once. After that it falls through to the
        // shared rules below.
        if (partId == 3) {
            // part3 前8题保持当前级别，满8题后降一级
            val partTotal = if (isCrazy()) 1 else 8

            // In this phase the next lesson is taken from the current level's list at the overall
            // answer count, so each list reached here needs at least 8 lessons.
            if (doneLessons.size < partTotal) {
                if (total >= 5) {
                    // Scans the five newest answers; since total is at least 5, all five exist and
                    // belong to the current level. A correct one breaks out early, so the end
                    // branch runs only when all five are wrong.
                    for (i in 0..4) {
                        if (doneLessons[i].isCorrect()) {
                            break
                        }
                        if (i == 4) {
                            Logan.w("同个level，连错5道，结束当前part${partId}测试。定级为level${doneLessons[0].level}", 1)
                            // 用 snackbar 提醒
                            if (AppUtils.isAppDebug()) {
                                SnackbarUtils.with(view)
                                    .setDuration(-2)
                                    .setMessage("同个level，连错5道，结束当前part${partId}测试。定级为level${doneLessons[0].level}")
                                    .setAction("ok", click)
                                    .show()
                            }
                            // In the part 3 opening phase, five straight misses end the part one
                            // level below the latest answer's level, with a floor of 1.
                            if (doneLessons[0].level > 1) {
                                termination(doneLessons[0].level - 1)
                            } else {
                                termination(1)
                            }
                            return null
                        }
                    }
                }
                when (curLevel) {
                    // A null level has no case here, so curLesson is left as it was.
                    1 -> this.curLesson = level1[doneLessons.size]
                    2 -> this.curLesson = level2[doneLessons.size]
                    3-> this.curLesson = level3[doneLessons.size]
                    4-> this.curLesson = level4[doneLessons.size]
                    5 -> this.curLesson = level5[doneLessons.size]
                }
                return curLesson
            } else if (doneLessons.size == partTotal) {
                // Exactly at the end of the opening phase, the first lesson of the level below is
                // served, and the shared rules are skipped for this call. Level 1 has no case, so
                // the answered lesson stays as curLesson.
                when (curLevel) {
                    2 -> this.curLesson = level1[0]
                    3-> this.curLesson = level2[0]
                    4-> this.curLesson = level3[0]
                    5 -> this.curLesson = level4[0]
                }
                return curLesson
            }
        }
        // 同级别连续10题，part2、part3 结束测试
        if (total == 10 && (partId == 2 || partId == 3)) {
            if (AppUtils.isAppDebug()) {
                SnackbarUtils.with(view)
                    .setDuration(-2)
                    .setMessage("连续10道没晋级也没降级，则结束当前part${partId}测试，定级level${doneLessons[0].level}")
                    .setAction("ok", click)
                    .show()
            }
            // Ten answers in a row at one level, with no move up or down, end parts 2 and 3 at
            // that level. Part 1 has no such stop.
            termination(doneLessons[0].level)
            return null
        }
        // Counts correct answers only inside the current streak, so each rate below is correct
        // answers divided by total. Every level case checks a minimum total before dividing, so a
        // zero total never divides.
        var curLevelSuccessNums = 0
        for (i in 0 until total) {
            val p = doneLessons[i]
            if (p.isCorrect()) {
                curLevelSuccessNums++
            }
        }
        // Each level needs a minimum streak before it may move: 2 at level 1, 3 at level 2, 5 at
        // levels 3 and 4, and 6 at level 5. Below that minimum, the next lesson comes from the
        // same level.
        when (curLevel) {
            1 -> {
                // Level 1 can only move up. For example, 1 correct of 2 gives 0.5 and promotes,
                // while 0 of 2 stays.
                if (total >= (if (isCrazy()) 1 else 2) && (curLevelSuccessNums.toFloat() / total) >= 0.5) {
                    // countTotalByLevel(n) is the number of answers already given at level n and
                    // is used as the index, so lessons of a level are taken in list order. With 3
                    // level-2 answers recorded, this picks level2[3].
                    this.curLesson = level2[countTotalByLevel(2)]
                } else {
                    this.curLesson = level1[countTotalByLevel(1)]
                }
            }
            2 -> {
                if (total >= (if (isCrazy()) 1 else 3)) {
                    // At level 2, 2 correct of 3 gives about 0.67 and moves up, 1 of 3 gives about
                    // 0.33 and stays, and 0 of 3 moves down.
                    val rate = (curLevelSuccessNums.toFloat() / total).toDouble()
                    if (rate >= 0.6) {
                        this.curLesson = level3[countTotalByLevel(3)]
                    } else if (rate < 0.3) {
                        this.curLesson = level1[countTotalByLevel(1)]
                    } else {
                        this.curLesson = level2[countTotalByLevel(2)]
                    }
                } else {
                    this.curLesson = level2[countTotalByLevel(2)]
                }
            }
            3 -> {
                if (total >= (if (isCrazy()) 1 else 5)) {
                    // At level 3, 3 of 5 (0.6) moves up, 2 of 5 (0.4) moves down, and only rates
                    // from 0.5 up to just under 0.6 stay.
                    val rate = (curLevelSuccessNums.toFloat() / total).toDouble()
                    if (rate >= 0.6) {
                        this.curLesson = level4[countTotalByLevel(4)]
                    } else if (rate < 0.5) {
                        this.curLesson = level2[countTotalByLevel(2)]
                    } else {
                        this.curLesson = level3[countTotalByLevel(3)]
                    }
                } else {
                    this.curLesson = level3[countTotalByLevel(3)]
                }
            }
            4 -> {
                if (total >= (if (isCrazy()) 1 else 5)) {
                    val rate = (curLevelSuccessNums.toFloat() / total).toDouble()
                    JLog.d("QQQ curLevel = $curLevel  curLevelSuccessNums = $curLevelSuccessNums  rate = ${rate.toFloat()}")
                    // Promotion from level 4 needs at least 0.7, for example 4 of 5. In parts 1
                    // and 3, reaching level 5 ends the part at 5 instead of serving a level-5
                    // lesson.
                    if (rate >= 0.7) {
                        // 成功晋级到5，则结束当前part测试，级别为5 (part,1,3)
                        if (partId == 1 || partId == 3) {
                            if (AppUtils.isAppDebug()) {
                                SnackbarUtils.with(view)
                                    .setDuration(-2)
                                    .setMessage("如果成功晋级至level5，则结束当前part${partId}测试，定级level5")
                                    .setAction("ok", click)
                                    .show()
                            }
                            termination(5)
                            return null
                        }
                        this.curLesson = level5[countTotalByLevel(5)]
                    } else if (rate < 0.5) {
                        this.curLesson = level3[countTotalByLevel(3)]
                    } else {
                        this.curLesson = level4[countTotalByLevel(4)]
                    }
                } else {
                    this.curLesson = level4[countTotalByLevel(4)]
                }
            }
            5 -> {
                if (total >= (if (isCrazy()) 1 else 6)) {
                    val rate = curLevelSuccessNums.toFloat() / total
                    // In part 2, a level-5 streak of at least 0.7, for example 5 of 6, ends the
                    // part at level 5.
                    if (rate >= 0.7) {
                        // 如果part2成功晋级6，结束part2，级别为5(part,2)
                        if (partId == 2) {
                            if (AppUtils.isAppDebug()) {
                                SnackbarUtils.with(view)
                                    .setDuration(-2)
                                    .setMessage("如果part2成功晋级至level6，则停止part2测试。part2定级为level5")
                                    .setAction("ok", click)
                                    .show()
                            }
                            termination(5)
                            return null
                        }
                    } else if (rate < 0.5) {
                        this.curLesson = level4[countTotalByLevel(4)]
                    } else {
                        this.curLesson = level5[countTotalByLevel(5)]
                    }
                } else {
                    this.curLesson = level5[countTotalByLevel(5)]
                }
            }
        }
        // This general stop runs after the level rules. Five misses in a row at the current level
        // end the part one level below the newest answer's level, with a floor of 1. termination()
        // discards the lesson just chosen: a level-3 streak of five misses first selects a level-2
        // lesson (rate 0), then ends the part at level 2.
        if (total >= (if (isCrazy()) 2 else 5)) {
            for (i in 0..4) {
                if (doneLessons[i].isCorrect()) {
                    break
                }
                if (i == 4) {
                    var startInt = 1
                    val level = doneLessons[0].level
                    if (level > 1) {
                        startInt = level - 1
                    }
                    if (AppUtils.isAppDebug()) {
                        JLog.d("QQQ curLevel = 4  curLevelSuccessNums = $curLevelSuccessNums  rate = ${curLevelSuccessNums.toFloat()/total}")
                        SnackbarUtils.with(view)
                            .setDuration(-2)
                            .setMessage("同个level，连错5道，结束当前part${partId}测试。定级为level$startInt")
                            .setAction("ok", click)
                            .show()
                    }
                    termination(startInt)
                    return null
                }
            }
        }
        return curLesson
    }

    /**
     * 提交测试服务器生成
     */
    fun submit(onSuccessListener: (String) -> Unit) {
        // Parts 1 and 2 report their own result. Other parts average it with lastLevel using
        // integer division, so 4 and 3 give 3. The clamp to 1..6 below keeps an unset resultLevel
        // of -1 from producing a grade under 1.
        val gradeTmpl: Int = when (partId) {
            1, 2 -> resultLevel
            else -> (lastLevel + resultLevel) / 2
        }
        val grade = when {
            gradeTmpl < 1 -> 1
            gradeTmpl > 6 -> 6
            else -> gradeTmpl
        }
        // Scores come from lastDoneLessons. It gathers this call's answers plus those added by any
        // earlier submit() on the same object.
        lastDoneLessons.addAll(doneLessons)
        // 各知识点评分
        val lessonsPoint1 = mutableListOf<LessonPagePacket>()
        val lessonsPoint2 = mutableListOf<LessonPagePacket>()
        val lessonsPoint3 = mutableListOf<LessonPagePacket>()
        val lessonsPoint4 = mutableListOf<LessonPagePacket>()
        val lessonsPoint5 = mutableListOf<LessonPagePacket>()
        val lessonsPoint6 = mutableListOf<LessonPagePacket>()

        // Each value in a lesson's point list files the lesson under one of six skills, so a
        // lesson with several points counts toward each. Values outside 1..6 and a null list are
        // ignored.
        for (pkt in lastDoneLessons) {
            pkt.point?.let {
                for (item in it) {
                    when (item) {
                        1 -> lessonsPoint1.add(pkt)
                        2 -> lessonsPoint2.add(pkt)
                        3 -> lessonsPoint3.add(pkt)
                        4 -> lessonsPoint4.add(pkt)
                        5 -> lessonsPoint5.add(pkt)
                        6 -> lessonsPoint6.add(pkt)
                    }
                }
            }
        }
        // Each skill score is the integer mean of its bucket's lesson scores; for example, 70, 85
        // and 90 give 245 / 3 = 81. An empty bucket scores 0 instead of dividing by zero.
        val grammar = if (lessonsPoint1.isNotEmpty()) (lessonsPoint1.sumBy { it.score } / lessonsPoint1.size) else 0
        val speak = if (lessonsPoint2.isNotEmpty()) (lessonsPoint2.sumBy { it.score } / lessonsPoint2.size) else 0
        val hear = if (lessonsPoint3.isNotEmpty()) (lessonsPoint3.sumBy { it.score } / lessonsPoint3.size) else 0
        val reading = if (lessonsPoint4.isNotEmpty()) (lessonsPoint4.sumBy { it.score } / lessonsPoint4.size) else 0
        // Pronunciation and fluency come from the voice result rather than the lesson score. A
        // missing result adds 0 but still counts in the divisor.
        val pronounce = if (lessonsPoint5.isNotEmpty()) (lessonsPoint5.sumBy { it.voiceResult?.pronounce?.toInt() ?: 0 } / lessonsPoint5.size) else 0
        val fluency = if (lessonsPoint6.isNotEmpty()) (lessonsPoint6.sumBy { it.voiceResult?.fluency?.toInt() ?: 0 } / lessonsPoint6.size) else 0

        // Only part 3 sends pronunciation and fluency; every other part sends -1 for both.
        LessonModel.submitExamResult(grade, grammar, speak, hear, reading, if (partId == 3) pronounce else -1, if (partId == 3) fluency else -1)
            .subscribe(object : BaseSubscriber<Any>() {
                override fun onSuccess(resultExam: Any) {
                    // Only the success callback is overridden here, and it hands the listener the
                    // response's toString() text.
                    onSuccessListener.invoke(resultExam.toString())
                }
            })
    }

    /**
     * Stores the level and clears curLesson, so next() returns null to its caller. Parts 1 and 2
     * mark the exam finished only when they end at level 1, while any other part marks it finished
     * at any level.
     */
    fun termination(level: Int) {
        resultLevel = level
        curLesson = null
        when (partId) {
            1, 2 -> {
                if (resultLevel == 1) {
                    finishExam = true
                }
            }
            else -> finishExam = true
        }
        Logan.w("终止当前part测评 partId=$partId", 1)
    }

    @Transient val click = View.OnClickListener { }

    /**
     * Maps levels 2 to 5 to the first lesson one level lower. Any other value, including 1, falls
     * back to level4[0], and the chosen list must be non-empty.
     */
    fun getFirstLesson4Level(lastLevel: Int): LessonPagePacket {
        return when (lastLevel) {
            2 -> level1[0]
            3 -> level2[0]
            4 -> level3[0]
            5 -> level4[0]
            else -> level4[0]
        }
    }

    /**
     * 根据级别计算当前级别答题数量
     */
    fun countTotalByLevel(level: Int): Int {
        // Counts answers at the given level across the whole history, not just the current streak.
        // Returning to a level therefore resumes its list where it stopped.
        return doneLessons.fold(0) { acc, e -> if (e.level == level) acc + 1 else acc }
    }

    /**
     * Must run before next(), which treats the answer at index 0 and its level as the current
     * state.
     */
    fun finish(curLesson: LessonPagePacket) {
        // The warm-up test reads the stored curLesson, not the argument. While that stored lesson
        // is a warm-up one, the answer is neither recorded nor stored.
        if (!isWarmUp()) {
            doneLessons.add(0, curLesson)
            this.curLesson = curLesson
        }
    }

    /**
     * Leaves out warmup, the five level lists and needTestMic.
     */
    override fun toString(): String {
        return "partId=$partId curLesson=$curLesson lastLevel=$lastLevel resultLevel=$resultLevel finishExam=$finishExam doneLessons=$doneLessons lastDoneLessons=$lastDoneLessons"
    }

    override fun describeContents(): Int {
        return 0
    }

    // 为 true 时缩短各级别判定所需题数
    fun isCrazy() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonExamEntity> = object : Parcelable.Creator<LessonExamEntity> {
            override fun createFromParcel(source: Parcel): LessonExamEntity {
                return LessonExamEntity(source)
            }

            override fun newArray(size: Int): Array<LessonExamEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: partId, the current lesson, three scalars,
     * eight lesson lists, then the mic flag. Changing one side without the other misaligns every
     * later value, and booleans travel as 1 or 0.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readParcelable(LessonPagePacket::class.java.classLoader),
        source.readInt(),
        source.readInt(),
        1 == source.readInt(),
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        source.createTypedArrayList(LessonPagePacket.CREATOR) as MutableList<LessonPagePacket>,
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(partId)
        dest.writeParcelable(curLesson, 0)
        dest.writeInt(lastLevel)
        dest.writeInt(resultLevel)
        dest.writeInt((if (finishExam) 1 else 0))
        dest.writeTypedList(doneLessons)
        dest.writeTypedList(warmup)
        dest.writeTypedList(level1)
        dest.writeTypedList(level2)
        dest.writeTypedList(level3)
        dest.writeTypedList(level4)
        dest.writeTypedList(level5)
        dest.writeTypedList(lastDoneLessons)
        dest.writeInt((if (needTestMic) 1 else 0))
    }

    /**
     * Compares the same fourteen constructor properties that hashCode() mixes, so objects that are
     * equal hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LessonExamEntity) return false
        if (partId != other.partId) return false
        if (curLesson != other.curLesson) return false
        if (lastLevel != other.lastLevel) return false
        if (resultLevel != other.resultLevel) return false
        if (finishExam != other.finishExam) return false
        if (doneLessons != other.doneLessons) return false
        if (warmup != other.warmup) return false
        if (level1 != other.level1) return false
        if (level2 != other.level2) return false
        if (level3 != other.level3) return false
        if (level4 != other.level4) return false
        if (level5 != other.level5) return false
        if (lastDoneLessons != other.lastDoneLessons) return false
        if (needTestMic != other.needTestMic) return false
        return true
    }

    /**
     * A null curLesson contributes 0, and each boolean contributes 1 or 0.
     */
    override fun hashCode(): Int {
        var result = partId
        result = 31 * result + (curLesson?.hashCode() ?: 0)
        result = 31 * result + lastLevel
        result = 31 * result + resultLevel
        result = 31 * result + if (finishExam) 1 else 0
        result = 31 * result + doneLessons.hashCode()
        result = 31 * result + warmup.hashCode()
        result = 31 * result + level1.hashCode()
        result = 31 * result + level2.hashCode()
        result = 31 * result + level3.hashCode()
        result = 31 * result + level4.hashCode()
        result = 31 * result + level5.hashCode()
        result = 31 * result + lastDoneLessons.hashCode()
        result = 31 * result + if (needTestMic) 1 else 0
        return result
    }
}
