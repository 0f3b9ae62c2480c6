/*
 * Holds the page sequence for a word review session on top of BaseStudyWordProgress, resetting and
 * refilling its currentProgress and wordLearnPageList. initWordExam turns exam entities into two
 * pages per word. Once answers are recorded on those pages, lastWrongList collects the wrongly
 * answered ones as new pages, which addWordLearnPage can load as the next round. waitReviewNum
 * counts the distinct words still not answered right.
 */
package com.telrilio.english.module.word.model

import android.text.TextUtils

import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.BaseStudyWordProgress
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.module.word.bean.WordbookInfo
import com.jiongbull.jlog.JLog

class ReviewWordProgress(wordbookInfo: WordbookInfo) : BaseStudyWordProgress(wordbookInfo.id) {

    /**
     * Each entity yields a type 2 and a type 3 page, each holding its own copy, so reassigning a
     * top-level field on one page's entity leaves the other's untouched. Three entities give six
     * pages, and the list is reshuffled after every pair is added.
     */
    fun initWordExam(wordExamList: List<WordExamEntity>) {
        currentProgress = 0
        wordLearnPageList.clear()
        for (wordExamEntity in wordExamList) {
            val recognizePage = WordLearnPage(2, wordExamEntity = wordExamEntity.copy())
            val spellPage = WordLearnPage(3, wordExamEntity = wordExamEntity.copy())
            wordLearnPageList.add(recognizePage)
            wordLearnPageList.add(spellPage)
            wordLearnPageList.shuffle() //乱序
        }
    }

    /**
     * Replaces the pages outright with the given objects, not copies, and restarts at position 0.
     */
    fun addWordLearnPage(wrongList: ArrayList<WordLearnPage>) {
        currentProgress = 0
        wordLearnPageList.clear()
        val learnWordExam = wrongList.map { it.wordExamEntity?.wordsInfo?.id }
        JLog.e("ReviewWordProgress", "size:" + wrongList.size + ",list:" + TextUtils.join(",", learnWordExam))
        wordLearnPageList.addAll(wrongList)
        JLog.e("onPageNext", "加完之后," + wordLearnPageList.size)
    }

    val lastWrongList: ArrayList<WordLearnPage> //本轮的全部做错的
        get() {
            val lastWrongPage = ArrayList<WordLearnPage>()
            for (item in wordLearnPageList) {
                // Unanswered pages are skipped. Each match becomes a new page built from only its
                // type and entity, so the old page objects are not reused.
                if (item.hasAnswered && !item.isAnswerRight) {
                    lastWrongPage.add(WordLearnPage(item.wordPageType, wordExamEntity = item.wordExamEntity))
                }
            }
            return lastWrongPage
        }

    val waitReviewNum: Long
        get() {
            val reviewWaitList = HashSet<CourseWordsInfo>()
            // Unlike lastWrongList, this also counts pages not yet answered. The set keeps one
            // entry per word, so a word wrong on both its pages counts once: word A wrong twice
            // and word B wrong once give 2. Pages with a null entity or word are skipped.
            val wrongList = wordLearnPageList.filter { !it.isAnswerRight }
            for (item in wrongList) {
                item.wordExamEntity?.wordsInfo?.let { reviewWaitList.add(it) }
            }
            JLog.e("getWaitReviewNum", "num:" + reviewWaitList.size)
            return reviewWaitList.size.toLong()
        }
}
