/*
 * Turns a lesson category's JSON file into a listening lesson made of ordered page groups, either
 * directly or wrapped in an RxJava Observable. parseListenLesson reads the file and deserializes
 * it with Gson. It then converts each non-empty question list into a ListenQuestionType holding
 * one ListenPagePacket per question, in the fixed order words, listening choice, fill-blank, real
 * exam. A successful result is stored through ListenLessonCacheManager before it is returned,
 * while a failure returns null and leaves the cache untouched.
 */
package com.telrilio.english.module.listening

import com.blankj.utilcode.util.FileIOUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.listening.bean.ListenLearnEntity
import com.telrilio.english.module.listening.bean.ListenLessonEntity
import com.telrilio.english.module.listening.bean.ListenLessonPacketEntity
import com.telrilio.english.module.listening.bean.ListenLessonType
import com.telrilio.english.module.listening.bean.ListenPagePacket
import com.telrilio.english.module.listening.bean.ListenQuestionType
import com.jiongbull.jlog.JLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class ListenLessonParse {
    /**
     * Parsing runs when the Observable is subscribed, on whichever thread subscribes. A null parse
     * result is reported as onError with a NullPointerException, and the onComplete that follows
     * has no effect because the emitter has already terminated. The returned Observable itself is
     * never null, despite the nullable type.
     */
    fun parseListenLessonAsync(lessonCategory: LessonCategory): Observable<ListenLearnEntity>? {
        return Observable.create(ObservableOnSubscribe<ListenLearnEntity> { emitter ->
            ListenLessonParse().parseListenLesson(lessonCategory)?.let {
                emitter.onNext(it)
            } ?: emitter.onError(NullPointerException())
            emitter.onComplete()
        })
    }


    /**
     * Returns null when the JSON cannot be parsed (the JsonParseException is logged) or when it
     * parses to no entity. A section is appended only for a non-empty list. For example, 3 word
     * questions, no listening questions and 2 fill-blank questions give a two-entry page list:
     * LEARN_WORD with 3 packets, then FILL_BLANK with 2.
     */
    fun parseListenLesson(lessonCategory: LessonCategory): ListenLearnEntity? {
        val jsonString = FileIOUtils.readFile2String(lessonCategory.getJsonFile())
        var listenLessonEntity: ListenLessonEntity? = null
        try {
            listenLessonEntity =
                    Gson().fromJson<ListenLessonEntity>(jsonString, ListenLessonEntity::class.java)
        } catch (e: JsonParseException) {
            JLog.e("parseListenLesson", e)
        }
        if (listenLessonEntity == null) {
            return null
        }
        val listenLearnEntity = ListenLearnEntity(lessonCategory)

        val lessonPageList = arrayListOf<ListenQuestionType>()

        //学词汇：单词
        val wordQuestions = listenLessonEntity.wordQuestions
        if (!wordQuestions.isNullOrEmpty()) {
            val packetEntityList = ArrayList(wordQuestions.map { item ->
                return@map ListenPagePacket(2, listenWordEntity = item)
            })
            // Only the word section also passes the raw question list to ListenLessonPacketEntity,
            // alongside the wrapped packets.
            val learnWordType = ListenQuestionType(
                ListenLessonType.LEARN_WORD,
                ListenLessonPacketEntity(
                    packetEntityList,
                    wordQuestions
                )
            )
            lessonPageList.add(learnWordType)
        }

        //听力：单选
        val listenQuestions = listenLessonEntity.listenQuestions

        if (!listenQuestions.isNullOrEmpty()) {
            val listenChoiceType = ListenQuestionType(
                ListenLessonType.LISTEN_CHOICE, ListenLessonPacketEntity(
                    ArrayList(listenQuestions.map { item ->
                        ListenPagePacket(
                            3,
                            wordQuestion = item
                        )
                    })
                )
            )
            lessonPageList.add(listenChoiceType)
        }

        //填空
        val fill_blank_question = listenLessonEntity.fillBlankQuestions
        if (!fill_blank_question.isNullOrEmpty()) {
            val listenFillBlankType = ListenQuestionType(
                ListenLessonType.FILL_BLANK,
                ListenLessonPacketEntity(
                    ArrayList(fill_blank_question.map { item ->
                        ListenPagePacket(
                            4,
                            fillBlankQuestion = item
                        )
                    })
                )
            )
            lessonPageList.add(listenFillBlankType)
        }
        //真题练习
        val realExamQuestions = listenLessonEntity.realExamQuestions
        if (!realExamQuestions.isNullOrEmpty()) {
            val listenRealExamType = ListenQuestionType(
                ListenLessonType.REAL_EXAM,
                ListenLessonPacketEntity(
                    ArrayList(realExamQuestions.map { item ->
                        ListenPagePacket(
                            5,
                            realExamQuestion = item
                        )
                    })
                )
            )
            lessonPageList.add(listenRealExamType)
        }


        listenLearnEntity.lessonPageList = lessonPageList

        // Caching happens after the page list is attached, so only complete, successful parses
        // reach the cache.
        ListenLessonCacheManager.saveLastLesson(lessonCategory, listenLearnEntity)
        return listenLearnEntity
    }
}
