/*
 * Turns lesson JSON into ordered page packets and picks the question fragment that shows each
 * packet. parseLesson reads a category's JSON file with Gson and passes the parsed LessonNormal,
 * with the user's coin balance, to formatNormalLesson, then saves the result through
 * LessonCacheManager. formatNormalLesson and formatExamLesson flatten statements and questions
 * into LessonPagePacket lists, giving ids from a counter in the order packets are added.
 * parseNormalLesson and parseExamLesson map a packet's type code to a fragment and pass a
 * LessonExtroBundle, with MatchingFragment for any type they don't list.
 */
package com.telrilio.english.module.lesson

import com.blankj.utilcode.util.FileIOUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LessonExam
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonNormal
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.Statement
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.question.MatchingFragment
import com.telrilio.english.module.lesson.question.SortFragment
import com.telrilio.english.module.lesson.question.choice.ChoiceFragment
import com.telrilio.english.module.lesson.question.choice.PictureChoiceFragment
import com.telrilio.english.module.lesson.question.fillblank.FillBlankFragment
import com.telrilio.english.module.lesson.question.fillblank.SpellFillBlankFragment
import com.telrilio.english.module.lesson.question.sound.ReadingStatementFragment
import com.telrilio.english.module.lesson.question.sound.StatementFragment
import com.telrilio.english.module.lesson.question.sound.VoiceDialogueFragment
import com.telrilio.english.module.lesson.question.sound.VoiceReadFragment
import com.telrilio.english.module.lesson.question.sound.VoiceRetellFragment
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog

/**
 * Maps one packet of a normal lesson to its fragment; most branches pass the same bundle of level
 * type, total coins and combo count. Types 6, 7 and 100 add extra flags read from the whole
 * lesson, so lessonEntity must already hold every packet and, for type 100, the right curIndex.
 */
fun parseNormalLesson(lessonPagePacket: LessonPagePacket, lessonEntity: LessonEntity): BaseLessonFragment {
    // Level type is 2 only when the theme type is 2; a null themeInfo or any other type gives 1.
    val levelType = if (lessonEntity.category.themeInfo?.type == 2) 2 else 1
    return when (lessonPagePacket.type) {
        1, 2, 3 -> ChoiceFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        13 -> SpellFillBlankFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        4 -> FillBlankFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        5, 11 -> MatchingFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        6 -> run {
            // The warm-up flag is true only for the first packet in the lesson with this type. For
            // example, with type 6 packets of ids 4 and 9, packet 4 gets true and packet 9 gets
            // false.
            val warmUpPack = lessonEntity.lessonPagePackets?.firstOrNull { it.type == lessonPagePacket.type}
            VoiceRetellFragment.newInstance(
                lessonPagePacket, LessonExtroBundle(
                    levelType,
                    lessonEntity.totalCoins,
                    lessonEntity.comboSucceed,
                    warmUpPack != null && warmUpPack.id == lessonPagePacket.id
                )
            )
        }
        7 ->{
            val warmUpPack = lessonEntity.lessonPagePackets?.firstOrNull { it.type == lessonPagePacket.type}
            VoiceReadFragment.newInstance(
                lessonPagePacket, LessonExtroBundle(
                    levelType,
                    lessonEntity.totalCoins,
                    lessonEntity.comboSucceed,
                    warmUpPack != null && warmUpPack.id == lessonPagePacket.id
                )
            )
        }
        8 -> VoiceDialogueFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        9 -> SortFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        // Statement pages pass warm-up false. The next flag is the negation of
        // topicInfo.isNotFinish after toBoolean, and true when topicInfo or that field is null.
        // After it comes whether a previous page exists and is also a statement page of type 100,
        // read at curIndex - 1.
        100 -> StatementFragment.newInstance(
            lessonPagePacket,
            LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed,
                false,
                lessonEntity.category.topicInfo?.isNotFinish?.toBoolean()?.not() ?: true,
                lessonEntity.hasPre() && lessonEntity.lessonPagePackets?.get(
                    lessonEntity.curIndex - 1
                )?.type == 100,
                lessonEntity.canSeeOrigin
            )
        )
        200 ->ReadingStatementFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        10 -> PictureChoiceFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
        else -> MatchingFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                levelType,
                lessonEntity.totalCoins,
                lessonEntity.comboSucceed
            )
        )
    }
}

/**
 * Builds a LessonEntity from a normal lesson: statement pages and question pages for each part,
 * then the extro questions. statementSentences counts single statements, and otherQuestions and
 * voiceQuestions count question pages.
 */
fun formatNormalLesson(
    lessonCategory: LessonCategory,
    lessonNormal: LessonNormal,
    totalCoins: Int = 0
): LessonEntity {
    val lessonEntity = LessonEntity(lessonCategory, 0)
    lessonEntity.totalCoins = totalCoins

    var lessonId = 0

    // Parts are handled in list order by their type; a part whose type is not 0, 1 or 2 adds no
    // packets and changes no counter.
    lessonNormal.lists?.let { statementLists ->
        statementLists.forEach { part ->
            when (part.type) {
                // For parts of type 0 or 1, statements with the same part value are merged into
                // one page of type 100. mutableMapOf keeps insertion order, so statements with
                // parts 1, 1, 2, 1 give two pages, [first, second, fourth] then [third], while
                // statementSentences rises by 4. These pages always carry lessonPartType 0.
                0, 1->{
                    part.statements?.let {
                        //句子要合并
                        val statementMap = mutableMapOf<Int, MutableList<Statement>>()
                        it.forEach { statement ->
                            ++lessonEntity.statementSentences
                            if (statementMap[statement.part] == null) {
                                statementMap[statement.part] =
                                    mutableListOf<Statement>().apply { add(statement) }
                            } else {
                                statementMap[statement.part]?.add(statement)
                            }
                        }
                        statementMap.values.forEach { list ->
                            lessonEntity.lessonPagePackets.add(
                                LessonPagePacket(
                                    lessonId++, list, null,
                                    100, lessonCategory.levelInfo.level,
                                    lessonPart = part.id, lessonPartType = 0
                                )
                            )
                        }
                    }
                    // Each question in the part becomes its own page after the part's statement
                    // pages, typed by the question. Every such question counts as another
                    // question, even a voice type 6, 7 or 8.
                    part.questionList?.let {
                        it.forEach {question->
                            lessonEntity.lessonPagePackets.add(
                                LessonPagePacket(
                                    lessonId++, null,
                                    question, question.type,
                                    lessonCategory.levelInfo.level,
                                    lessonPartType = part.type
                                )
                            )
                            lessonEntity.otherQuestions++
                        }
                    }

                }
                // A type 2 part uses only its first statement, as one type 200 page. Any later
                // statements add no page and are not counted.
                2->{
                    // Holds the first statement so that every question page of this part carries
                    // it. It stays null when the statement list is null or empty.
                    var statement: Statement? = null
                    part.statements?.let {
                        if (it.isNotEmpty()) {
                            //句子不合并
                            val firstStatement = it[0]
                            statement = firstStatement
                            lessonEntity.lessonPagePackets.add(
                                LessonPagePacket(
                                    lessonId++, mutableListOf(firstStatement), null,
                                    200, lessonCategory.levelInfo.level,
                                    lessonPart = part.id, lessonPartType = 2
                                )
                            )
                        }
                    }
                    part.questionList?.let {
                        it.forEach {question->
                            lessonEntity.lessonPagePackets.add(
                                LessonPagePacket(
                                    lessonId++, null,
                                    question, question.type,
                                    lessonCategory.levelInfo.level,
                                    lessonPartType = part.type,
                                    statement = statement
                                )
                            )
                            lessonEntity.otherQuestions++
                        }
                    }

                }

            }
        }
    }
    // Extro questions come after all parts and have no lessonPart. Null entries are skipped and
    // use no id. Types 6, 7 and 8 count as voice questions and the rest as other questions.
    lessonNormal.extro?.let { questionList ->
        questionList.forEach { question ->
            if (question != null){
                lessonEntity.lessonPagePackets.add(
                    LessonPagePacket(
                        lessonId++, null,
                        question, question.type,
                        lessonCategory.levelInfo.level
                    )
                )
                if (question.type == 6 || question.type == 7 || question.type == 8) {
                    ++lessonEntity.voiceQuestions
                } else {
                    ++lessonEntity.otherQuestions
                }
            }

        }
    }
    return lessonEntity
}

/**
 * Maps the exam's current packet to a fragment, with level type 3 in every bundle. A null
 * curLesson matches no branch and falls to the else branch.
 */
fun parseExamLesson(lessonExamEntity: LessonExamEntity): BaseLessonFragment{
    val lessonPagePacket = lessonExamEntity.curLesson
    return when (lessonPagePacket?.type) {
        1, 2, 3 -> ChoiceFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                3
            )
        )
        4 -> FillBlankFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                3
            )
        )
        5, 11 -> MatchingFragment.newInstance(
            lessonPagePacket, LessonExtroBundle(
                3
            )
        )
        // Type 7 gets VoiceReadFragment only when the warm-up list is non-null, otherwise
        // MatchingFragment. Coins and combo are 0, and the flag is true only when this packet is
        // the first type 7 packet in the warm-up list.
        7 ->
            if (lessonExamEntity.warmup != null) {
                val warmPackage =
                    lessonExamEntity.warmup?.firstOrNull { it.type == 7 }
                VoiceReadFragment.newInstance(
                    lessonPagePacket,
                    LessonExtroBundle(
                        3,0,0,
                        warmPackage != null && lessonPagePacket?.id == warmPackage.id
                        )
                )
            }else{
                MatchingFragment.newInstance(
                    lessonPagePacket,
                    LessonExtroBundle(3)
                )
            }
        // Type 6 always gets VoiceRetellFragment. Its flag is true only for the first type 6
        // packet in the warm-up list, and false when that list is null or has no type 6 packet.
        6 -> {
            val warmPackage =
                lessonExamEntity.warmup?.firstOrNull { it.type == 6 }
            VoiceRetellFragment.newInstance(
                lessonPagePacket,
                LessonExtroBundle(
                    3,0,0,
                    warmPackage != null && lessonPagePacket?.id == warmPackage.id
                )
            )
        }
        8 ->
            VoiceDialogueFragment.newInstance(
                lessonPagePacket,
                LessonExtroBundle(3)
            )
        10 ->
            PictureChoiceFragment.newInstance(
                lessonPagePacket,
                LessonExtroBundle(3)
            )
        else -> MatchingFragment.newInstance(
            lessonPagePacket,
            LessonExtroBundle(3)
        )
    }
}

/**
 * 解析考试数据
 */
fun formatExamLesson(
    lesson: LessonExam,
    partId: Int,
    levelId: Int
): LessonExamEntity {
    // Packets get their point from the question and a level field: 0 for warm-up and 1 to 5 for
    // the level lists.
    val lessonExamEntity = LessonExamEntity(partId, null, levelId)

    // One counter runs across all six lists, so ids are unique in the exam. For example, 2 warm-up
    // and 3 level1 questions give warm-up ids 0 and 1, then level1 ids 2, 3 and 4.
    var lessonId = 0

    lesson.warmup?.let {
        it.forEach { question ->
            lessonExamEntity.warmup.add(
                LessonPagePacket(
                    lessonId++, null, question, type = question.type,
                    point = question.point,
                    level = 0
                )
            )
        }
    }

    lesson.level1?.let {
        it.forEach { question ->
            lessonExamEntity.level1.add(
                LessonPagePacket(
                    lessonId++,
                    null,
                    question,
                    type = question.type,
                    point = question.point,
                    level = 1
                )
            )
        }
    }
    lesson.level2?.let {
        it.forEach { question ->
            lessonExamEntity.level2.add(
                LessonPagePacket(
                    lessonId++,
                    null,
                    question,
                    type = question.type,
                    point = question.point,
                    level = 2
                )
            )
        }
    }
    lesson.level3?.let {
        it.forEach { question ->
            lessonExamEntity.level3.add(
                LessonPagePacket(
                    lessonId++,
                    null,
                    question,
                    type = question.type,
                    point = question.point,
                    level = 3
                )
            )
        }
    }
    lesson.level4?.let {
        it.forEach { question ->
            lessonExamEntity.level4.add(
                LessonPagePacket(
                    lessonId++,
                    null,
                    question,
                    type = question.type,
                    point = question.point,
                    level = 4
                )
            )
        }
    }
    lesson.level5?.let {
        it.forEach { question ->
            lessonExamEntity.level5.add(
                LessonPagePacket(
                    lessonId++,
                    null,
                    question,
                    type = question.type,
                    point = question.point,
                    level = 5
                )
            )
        }
    }
    // The exam starts at the first warm-up packet when the source warm-up list is non-empty.
    // Otherwise getFirstLesson4Level picks the start for levelId.
    lessonExamEntity.curLesson =
    lesson.warmup?.takeIf { it.isNotEmpty() }?.let {
        lessonExamEntity.warmup[0]
    }?:run { lessonExamEntity.getFirstLesson4Level(levelId) }
    // For levelId 3, resultLevel becomes 2. For levelId 1 or lower it keeps the value it got from
    // the constructor.
    if (levelId > 1) lessonExamEntity.resultLevel = levelId - 1
    return lessonExamEntity
}

/**
 * Loads, builds and caches a normal lesson, or returns null when no LessonNormal could be parsed.
 */
fun parseLesson(
    lessonCategory: LessonCategory, topicInfo: TopicList.TopicInfo? = null
): LessonEntity? {
    // topicInfo is stored on the category before reading. getJsonFile gets it too, and
    // parseNormalLesson later reads category.topicInfo for statement pages.
    lessonCategory.topicInfo = topicInfo
    val jsonStr = FileIOUtils.readFile2String(lessonCategory.getJsonFile(topicInfo = topicInfo))
    var lessonNormal: LessonNormal? = null
    try {
        // Malformed JSON throws a JsonParseException or a subclass of it, which is logged here,
        // and lessonNormal stays null so the function returns null.
        lessonNormal = Gson().fromJson(jsonStr, LessonNormal::class.java)
    } catch (e: JsonParseException) {
        JLog.e("parseLesson",e)
    }
    lessonNormal?.let {
        // The coin balance comes from the stored user and is 0 when there is no user or no coin
        // info.
        val userEntity = UserManager.getUserEntity(MyApp.getInstance())
        val entity = formatNormalLesson(lessonCategory, it, userEntity?.userCoinInfo?.balance ?: 0)
        // The built entity is saved as the last lesson of this category before it is returned.
        LessonCacheManager.saveLastLesson(lessonCategory, entity)
        return entity
    }
    return null
}
