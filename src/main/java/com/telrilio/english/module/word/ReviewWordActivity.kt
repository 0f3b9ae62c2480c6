/*
 * Runs a word review session on top of BaseWordStudyActivity, driven by a ReviewWordProgress
 * loaded in onCreate; if none is saved, the activity finishes at once. Each answered page sends a
 * right-or-wrong familiarity update and refreshes the pending count. onPageNext advances and saves
 * progress step by step. When the pages run out it queues the last wrong list for another pass,
 * and with no wrong answers it clears the saved progress and either fetches check-in data or
 * closes.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.telrilio.english.module.word.bean.TodayStudyInfo
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.ReviewWordProgress
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog

class ReviewWordActivity : BaseWordStudyActivity() {
    private var todayStudyInfo: TodayStudyInfo? = null
    lateinit var reviewWordProgress: ReviewWordProgress
    private var isTodayFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit progress must be assigned before switchFragment and the count updates below
        // read it.
        getReviewWordProgress(this)?.let {
            reviewWordProgress = it
            switchFragment()
        } ?: run {
            // No saved progress: nothing to review
            finish()
            return
        }
        // The key matches the one written in start(). A missing plan leaves isTodayFinish false,
        // so finishing the review simply closes the activity.
        todayStudyInfo = intent.getParcelableExtra("todayStudyPlan")
        isTodayFinish = todayStudyInfo?.run { isFinish.toBoolean() } ?: false
        hideWaitStudyNum()
        updateWaitReviewNum(reviewWordProgress.totalCount)

    }

    private fun switchFragment() {
        reviewWordProgress.getCurrentLearnPage()?.let {
            switchFragment(it, reviewWordProgress.currentProgress)
        }
    }

    companion object {

        fun start(context: Context, wordbookInfo: WordbookInfo?, todayStudyInfo: TodayStudyInfo?) {
            val intent = Intent(context, ReviewWordActivity::class.java)
            intent.putExtra("WORDBOOK", wordbookInfo)
            intent.putExtra("todayStudyPlan", todayStudyInfo)
            context.startActivity(intent)
        }
    }

    private fun saveReviewWordProgress() {
        saveReviewWordProgress(this, reviewWordProgress)
    }

    /**
     * Pairs the page with the current progress position, in the same way that switchFragment
     * passes it on.
     */
    private fun getFragment(wordLearnPage: WordLearnPage) =
            getFragment(wordLearnPage, reviewWordProgress.currentProgress)

    override fun onPageNext(type: Int) {
        // Progress is saved after every advance so that reopening the review resumes at the new
        // position.
        if (reviewWordProgress.hasNext()) {
            reviewWordProgress.next()
            saveReviewWordProgress()
            switchFragment()
        } else {
            val list = reviewWordProgress.lastWrongList
            // A pass with no wrong answers ends the session. Otherwise the wrong pages are
            // appended and reviewed again, so the session keeps looping until a pass is fully
            // right.
            if (list.isNullOrEmpty()) {
                JLog.e("onPageNext", "没有错题，全部答完")
                clearReviewWordProgress(this)
                if (isTodayFinish) {
                    getCheckInData(todayStudyInfo)
                } else {
                    finish()
                }
            } else {
                JLog.e("onPageNext", "没有了，然后把错的加进去")
                reviewWordProgress.addWordLearnPage(list)
                switchFragment()
            }
        }
    }

    override fun doAfterAnswered(wordLearnPage: WordLearnPage?) {
        // The pending count is refreshed before familiarity is sent, on every answer, including
        // wrong ones.
        updateWaitReviewNum(reviewWordProgress.waitReviewNum)
        wordLearnPage?.wordExamEntity?.wordsInfo?.let {
            // Builds a one-entry map from word id to 1 for a right answer or 0 for a wrong one.
            // For example, word id 42 answered wrong gives {"42": 0}.
            hashMapOf<String, Int>(Pair(it.id.toString(), if (wordLearnPage.isAnswerRight) 1 else 0))
                    .apply {
                        updateWordFamiliarity(this, todayStudyInfo?.studyPlanId, true)
                    }
        }

    }

    override fun getWordLearnPage(position: Int) = reviewWordProgress.getWordLearnPage(position)
}
