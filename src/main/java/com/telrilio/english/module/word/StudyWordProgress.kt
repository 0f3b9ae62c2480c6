/*
 * Tracks one word-study session in the page list and progress fields it inherits. initLearnWord
 * fills the pages with word-detail pages and queues their ids for review; initWordExam then swaps
 * in exam pages. After answering, saveLastWrongWordIdList records the wrong ids, which
 * getFirstExamWordIdList appends and which type-3 passes put back in the review queue.
 * getReviewWordIds reads up to ten queued ids, and clearStudyedWords removes them.
 * getFirstExamWordIdList needs learn pages, while saveLastWrongWordIdList and getUserAnswer need
 * exam pages.
 */
package com.telrilio.english.module.word

import android.text.TextUtils
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.utils.DeepCopyUtils

class StudyWordProgress(wordbookInfo: WordbookInfo, val time: Long, val studyPlanId: Long) : BaseStudyWordProgress(wordbookInfo.id) {
    /**
     * Review queue in insertion order; it may hold duplicates, and a word without an id is stored
     * as 0.
     */
    private val learnWordList: ArrayList<Long>
    /**
     * Ids answered wrongly in the latest exam pass, rebuilt by each saveLastWrongWordIdList call.
     */
    private val lastWrongWordIdList: ArrayList<Long>
    val reviewWordIdList: ArrayList<Long>

    //已学词列表
     val learnedWordIdList: ArrayList<Long>

    init {
        learnWordList = arrayListOf()
        this.lastWrongWordIdList = arrayListOf()

        this.learnedWordIdList = arrayListOf()
        this.reviewWordIdList = arrayListOf()
    }


    /**
     * Skips null or non-positive ids and ids already present, so the list holds each learned word
     * at most once.
     */
    fun markAsLearned(wordsInfo: CourseWordsInfo?) {
        val wordId = wordsInfo?.id
        if (wordId != null && wordId > 0 && !this.learnedWordIdList.contains(wordId)) {
            this.learnedWordIdList.add(wordId)
        }
    }


    /**
     * Same filtering as markAsLearned, applied to the reviewed list.
     */
    fun markAsReviewed(wordsInfo: CourseWordsInfo?) {
        val wordId = wordsInfo?.id
        if (wordId != null && wordId > 0 && !this.reviewWordIdList.contains(wordId)) {
            this.reviewWordIdList.add(wordId)
        }
    }

    /**
     * Resets pages and progress and makes one type-1 page per word; saveAllWord appends without
     * clearing, so repeated calls accumulate ids in the queue.
     */
    fun initLearnWord(wordList: List<WordDetailEntity>) {
        wordLearnPageList.clear()
        saveAllWord(wordList)
        currentProgress = 0
        wordList.forEach {
            wordLearnPageList.add(WordLearnPage(1, it))
        }
    }

    fun saveAllWord(wordList: List<WordDetailEntity>) {
        wordList.forEach {
            learnWordList.add(it.wordsInfo?.id ?: 0L)
        }
    }

    /**
     * Replaces the pages with exam pages of the given type; the review queue is left untouched.
     */
    fun initWordExam(wordPageType: Int, wordExamList: List<WordExamEntity>) {
        wordLearnPageList.clear()
        currentProgress = 0
        wordLearnPageList.clear()
        wordExamList.forEach {
            wordLearnPageList.add(WordLearnPage(wordPageType, wordExamEntity = it))
        }
    }

    /**
     * Builds the first exam's word list from learn pages whose word is not held, then appends last
     * pass's wrong ids; for example, pages A (held) and B with wrong [C] give [B, C]. Exam pages
     * have no wordDetailEntity and add nothing.
     */
    fun getFirstExamWordIdList(): List<Long> {
        val learnWordIdList = mutableListOf<Long>()
        wordLearnPageList.forEach {
            val wordId = it.wordDetailEntity?.wordsInfo?.id
            val hold = it.wordDetailEntity?.userWordStatusInfo?.is_hold.toBoolean()
            if (wordId != null && !hold) {
                learnWordIdList.add(wordId)
            }
        }
        learnWordIdList.addAll(lastWrongWordIdList)
        return learnWordIdList
    }

    fun saveLastWrongWordIdList(wordPageType: Int) {
        lastWrongWordIdList.clear()
        // Only answered, wrong pages count, so unanswered exam pages are not treated as wrong.
        wordLearnPageList.filter { it.hasAnswered && !it.isAnswerRight }.forEach {
            val wordId = it.wordExamEntity?.wordsInfo?.id
            if (wordId != null) {
                lastWrongWordIdList.add(wordId)
            }
        }
        // A type-3 pass re-queues its wrong words so they come back in review.
        if (wordPageType == 3) {
            learnWordList.addAll(lastWrongWordIdList)
        }
        JLog.e("WordPageType.LEARN", TextUtils.join(",", lastWrongWordIdList))
    }

    /**
     * True when the latest exam pass had at least one wrong answer.
     */
    fun hasAnswerWrongExam1(): Boolean {
        return lastWrongWordIdList.any()
    }

    fun getReviewWordIds(): List<Long> {
        val reviewWordIdList = DeepCopyUtils.deepCopy(learnWordList)
        // Takes the first min(size, 10) ids: 23 queued ids give the first 10, and 4 give all 4.
        return reviewWordIdList.subList(0, if (reviewWordIdList.size < 10) reviewWordIdList.size else 10)
    }

    fun clearStudyedWords(wordIdList: List<Long>) {
        // ArrayList.removeAll drops every occurrence, so duplicates re-queued by
        // saveLastWrongWordIdList go too.
        learnWordList.removeAll(wordIdList)
    }

    /**
     * Maps each exam page's word id as text to 1 if right, else 0; a repeated id keeps the value
     * from its last page.
     */
    fun getUserAnswer(): HashMap<String, Int> {
        val answer: HashMap<String, Int> = hashMapOf()
        wordLearnPageList.forEach {
            val wordId = it.wordExamEntity?.wordsInfo?.id
            if (wordId != null) {
                answer["$wordId"] = if (it.isAnswerRight) 1 else 0
            }
        }

        return answer
    }

    fun hasReviewWord(): Boolean {
        return learnWordList.any()
    }
}
