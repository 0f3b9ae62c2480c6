/*
 * Runs one day's word-study session: it restores or creates a StudyWordProgress, loads each
 * group's words, and runs a first exam per group and a second exam at the end. After that it
 * reports answers and moves to check-in. The progress object is the shared state that every step
 * reads and advances, and it is saved after most changes so a later launch can resume. Network
 * callbacks drive the order: a word list or exam must load before switchFragment can show a page.
 * A page's onPageNext decides whether to advance within the list, start the next group, or request
 * an exam.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.google.gson.Gson
import com.telrilio.english.common.MyApp
import com.telrilio.english.event.UpdateWordProgress
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.bean.TodayStudyInfo
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.trello.rxlifecycle2.android.ActivityEvent

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

class StudyWordActivity : BaseWordStudyActivity() {

    /**
     * Assigned in onCreate, either from the saved progress or by initNewStudyWordProgress, so
     * every later method can read it without a null check.
     */
    lateinit var studyWordProgress: StudyWordProgress

    /**
     * Read from the "todayStudyPlan" extra and may be null; the plan time, plan id and word total
     * then fall back to 0.
     */
    private var todayStudyInfo: TodayStudyInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        todayStudyInfo = intent.getParcelableExtra<TodayStudyInfo>("todayStudyPlan")
        MyApp.getInstance().mBackgroundMonitor.registerBackgroundListener(this)
        val studyWordProgress = getStudyWordProgress(this@StudyWordActivity)
        if (studyWordProgress != null && !studyWordProgress.isEmpty()) {
            // Saved progress is resumed only for the same plan id; a different or missing plan
            // starts fresh.
            if (todayStudyInfo != null && todayStudyInfo!!.studyPlanId == studyWordProgress.studyPlanId) {
                val lastSecondInTheDay = getLastSecondInTheDay(studyWordProgress.time)
                // Resumes only while the current time is before the value getLastSecondInTheDay
                // returns for the saved time; otherwise the old progress is replaced.
                if (Calendar.getInstance().before(lastSecondInTheDay)) {
                    this@StudyWordActivity.studyWordProgress = studyWordProgress
                } else {
                    this@StudyWordActivity.initNewStudyWordProgress(todayStudyInfo)
                }
            } else {
                this@StudyWordActivity.initNewStudyWordProgress(todayStudyInfo)
            }
            switchFragment()
        } else {
            // With no saved progress, nothing is shown until getStudyWordList succeeds and calls
            // switchFragment.
            initNewStudyWordProgress(todayStudyInfo)
        }
        updateWaitStudyNum()
        // Restores the waiting-review counter for the resumed page. For types 1 and 2 it is the
        // learned count. For type 3 it is total minus reviewed, e.g. totalCount 20 with 5 reviewed
        // gives 15.
        val currentLearnPage = this.studyWordProgress.getCurrentLearnPage()
        if (currentLearnPage != null) {
            // 页面类型 1: 学习, 2: 第一次考试, 3: 第二次考试
            when (currentLearnPage.wordPageType) {
                1, 2 -> {
                    updateWaitReviewNum(this.studyWordProgress.learnedWordIdList.size.toLong())
                }
                3 -> {
                    val totalCount = this.studyWordProgress.totalCount
                    val waitReviewNum = totalCount - this.studyWordProgress.reviewWordIdList.size
                    updateWaitReviewNum(waitReviewNum)
                }
            }
        }
    }

    /**
     * Builds progress for the current wordbook from the plan's time and id, sets the day's total
     * from leftLearnWordNum, then requests the first group's words.
     */
    private fun initNewStudyWordProgress(todayStudyInfo: TodayStudyInfo?) {
        studyWordProgress = StudyWordProgress(
            wordbookInfo, todayStudyInfo?.planStudyTime ?: 0L,
            todayStudyInfo?.studyPlanId ?: 0L
        )

        studyWordProgress.totalCount = todayStudyInfo?.leftLearnWordNum ?: 0L

        getStudyWordList(wordbookInfo.id)
    }

    /**
     * Requests words for the progress's current group and plan. An empty or missing list goes
     * straight to handleSecondExam. Otherwise the words become learn pages, are saved and shown.
     * The DESTROY binding stops callbacks after the activity is gone.
     */
    private fun getStudyWordList(wordbookId: Long) {
        WordModel.wordApi.getStudyWordList(
            wordbookId, studyWordProgress.getGroupNum(), studyWordProgress.getGroup(),
            studyWordProgress.studyPlanId
        )
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ListEntity<WordDetailEntity>>(progressDialog) {
                override fun onSuccess(t: ListEntity<WordDetailEntity>?) {
                    val studyWordList: List<WordDetailEntity>? = t?.lists
                    if (studyWordList == null || studyWordList.isEmpty()) {
                        handleSecondExam()
                    } else {
                        studyWordProgress.initLearnWord(studyWordList)
                        saveStudyWordProgress()
                        switchFragment()
                    }
                }

                override fun onFail(throwable: Throwable?) {
                }
            })


    }

    /**
     * Marks a word learned, then refreshes both counters; during learning the waiting-review count
     * equals the number of words learned so far.
     */
    fun doAfterLearned(wordsInfo: CourseWordsInfo?) {
        studyWordProgress.markAsLearned(wordsInfo)
        updateWaitStudyNum()
        val learnedSize = studyWordProgress.learnedWordIdList.size
        updateWaitReviewNum(learnedSize.toLong())
    }

    /**
     * Waiting-review count falls as words are reviewed, e.g. total 12 with 4 reviewed gives 8.
     */
    fun doAfterReview(wordsInfo: CourseWordsInfo?) {
        studyWordProgress.markAsReviewed(wordsInfo)
        val totalCount = studyWordProgress.totalCount
        val waitReviewNum = totalCount - studyWordProgress.reviewWordIdList.size
        updateWaitReviewNum(waitReviewNum)
    }

    fun updateWaitStudyNum() {
        // Clamped so the display never goes negative, e.g. total 10 with 12 learned shows 0 rather
        // than -2.
        var size = studyWordProgress.totalCount - studyWordProgress.learnedWordIdList.size
        if (size < 0) size = 0
        updateWaitStudyNum(size)
    }

    fun switchFragment() {
        val currentLearnPage = studyWordProgress.getCurrentLearnPage()
        // Does nothing when the progress has no current page, such as before a word list has
        // loaded.
        if (currentLearnPage != null) {
            switchFragment(currentLearnPage, studyWordProgress.currentProgress)
        }
    }

    fun saveStudyWordProgress() {
        // The package-qualified name calls the top-level persistence function with this activity
        // and the progress, not this no-argument member.
        com.telrilio.english.module.word.saveStudyWordProgress(this@StudyWordActivity, studyWordProgress)
    }

    override fun onSaveAndExit() {
        super.onSaveAndExit()
        saveStudyWordProgress()
    }


    /**
     * Within a list, each call moves one page forward and saves. At the end of a list, type says
     * which kind of list finished: 1 learning, 2 first exam, 3 second exam.
     */
    override fun onPageNext(type: Int) {
        if (studyWordProgress.hasNext()) {
            studyWordProgress.next()
            saveStudyWordProgress()
            switchFragment()
        } else {
            when (type) {
                1 -> {  //下一组或第一次考试
                    // An empty first-exam list means this group needs no exam, so the session
                    // moves to the next group or, after the last group, to the second exam.
                    val wordIdList = studyWordProgress.getFirstExamWordIdList()
                    //每组进行1次考试,测试
                    saveStudyWordProgress()
                    if (wordIdList.isNullOrEmpty()) {
                        if (studyWordProgress.hasNextGroup()) {
                            studyWordProgress.nextGroup()
                            getStudyWordList(wordbookInfo.id)
                        } else {
                            getSecondExam(studyWordProgress.getReviewWordIds())
                        }
                    } else {
                        val join = TextUtils.join(",", wordIdList)
                        getFirstExam(join)
                    }
                    JLog.e("WordPageType.LEARN", TextUtils.join(",", wordIdList))
                }

                2 -> {   //下一组或第二次考试
                    // Records the first exam's wrong words and sends the collected answers through
                    // updateWordFamiliarity before moving on.
                    studyWordProgress.saveLastWrongWordIdList(type)
                    updateWordFamiliarity(studyWordProgress.getUserAnswer(), null, false)
                    if (studyWordProgress.hasNextGroup()) {
                        studyWordProgress.nextGroup()
                        getStudyWordList(wordbookInfo.id)
                    } else {  //最后一组：有错词则重考第一次考试，否则进入第二次考试
                        JLog.e("hasNextGroup", "这是最后1组")
                        val hasAnswerWrongExam1 = studyWordProgress.hasAnswerWrongExam1()
                        // In the last group, wrong answers repeat the first exam with the returned
                        // ids until none are wrong.
                        if (hasAnswerWrongExam1) {
                            val wordIdList = studyWordProgress.getFirstExamWordIdList()
                            JLog.e("hasNextGroup", "最后1组:有错词-->>$wordIdList")
                            val join = TextUtils.join(",", wordIdList)
                            getFirstExam(join)
                        } else {
                            JLog.e("hasNextGroup", "最后1组:没错词了")
                            getSecondExam(studyWordProgress.getReviewWordIds())
                        }
                    }
                    // Saves the group change right away, before the requested list or exam
                    // arrives.
                    saveStudyWordProgress()
                }
                3 -> {
                    // Finishing the second exam records its wrong words and goes to
                    // handleSecondExam to report answers.
                    studyWordProgress.saveLastWrongWordIdList(type)
                    handleSecondExam()
                }
            }

        }
    }

    override fun getWordLearnPage(position: Int): WordLearnPage? {
        return studyWordProgress.getWordLearnPage(position)
    }

    private fun getFragment(wordLearnPage: WordLearnPage): BaseWordExamFragment {
        return getFragment(wordLearnPage, studyWordProgress.currentProgress)
    }

    /**
     * Persists the progress whenever the base class asks for the local cache to be refreshed.
     */
    override fun updateLocalCache() {
        super.updateLocalCache()
        studyWordProgress.wordLearnPageList
        saveStudyWordProgress()
    }

    companion object {
        /**
         * Puts the wordbook under "WORDBOOK" and the plan under "todayStudyPlan"; onCreate reads
         * the plan back from the second key.
         */
        fun start(context: Context, wordbookInfo: WordbookInfo?, todayStudyInfo: TodayStudyInfo?) {
            val starter = Intent(context, StudyWordActivity::class.java)
            starter.putExtra("WORDBOOK", wordbookInfo)
            starter.putExtra("todayStudyPlan", todayStudyInfo)
            context.startActivity(starter)
        }
    }


    /**
     * Requests a second exam when review words exist, then reports answers with that flag. When
     * the flag is false, check-in starts after the report succeeds; when true, it waits for the
     * exam.
     */
    private fun handleSecondExam() {
        val canPerformSecondExam = studyWordProgress.hasReviewWord()
        if (canPerformSecondExam) {
            getSecondExam(studyWordProgress.getReviewWordIds())
            saveStudyWordProgress()
            val userAnswer = studyWordProgress.getUserAnswer()
            updateStudyWordProgress(userAnswer, studyWordProgress.studyPlanId, canPerformSecondExam)
        } else {
            val userAnswer = studyWordProgress.getUserAnswer()
            updateStudyWordProgress(userAnswer, studyWordProgress.studyPlanId, canPerformSecondExam)
        }

    }

    /**
     * Loads first-exam questions for the comma-joined ids as type 2 pages. An empty response
     * leaves the current page and progress unchanged.
     */
    private fun getFirstExam(wordIds: String) {
        WordModel.wordApi.getFirstExam(wordIds)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ListEntity<WordExamEntity>>(progressDialog) {
                override fun onSuccess(t: ListEntity<WordExamEntity>?) {
                    val wordExamList: List<WordExamEntity>? = t?.lists
                    if (wordExamList != null && wordExamList.isNotEmpty()) {
                        studyWordProgress.initWordExam(2, wordExamList)
                        saveStudyWordProgress()
                        switchFragment()
                    }
                }

                override fun onFail(throwable: Throwable?) {
                }
            })
    }

    /**
     * On any successful response the requested ids are cleared from the studied words first. An
     * empty exam then goes straight to check-in; otherwise the questions become type 3 pages.
     */
    private fun getSecondExam(wordIds: List<Long>) {
        WordModel.wordApi.getSecondExam(TextUtils.join(",", wordIds))
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ListEntity<WordExamEntity>>(progressDialog) {
                override fun onSuccess(t: ListEntity<WordExamEntity>?) {
                    studyWordProgress.clearStudyedWords(wordIds)
                    val wordExamList: List<WordExamEntity>? = t?.lists
                    if (wordExamList == null || wordExamList.isEmpty()) { //没有考试，直接打卡
                        getCheckInData(todayStudyInfo)
                    } else {
                        studyWordProgress.initWordExam(3, wordExamList)
                        saveStudyWordProgress()
                        switchFragment()
                    }
                }

                override fun onFail(throwable: Throwable?) {
                }
            })
    }

    /**
     * Serializes the answer map with Gson, so a null map is sent as the JSON text null. On success
     * it posts UpdateWordProgress on the default EventBus for other screens.
     */
    fun updateStudyWordProgress(
        wordFamiliarityHashMap: HashMap<String, Int>?,
        progressPlanId: Long,
        canPerformSecondExam: Boolean,
    ) {
        val json = Gson().toJson(wordFamiliarityHashMap)
        JLog.e("updateStudyWordProgress", json)
        WordModel.wordApi.updateStudyWordProgress(json, progressPlanId)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    EventBus.getDefault().post(UpdateWordProgress())
                    if (!canPerformSecondExam) {
                        getCheckInData(todayStudyInfo)
                    }
                }
            })
    }


}
