/*
 * Runs a word-study screen: it reads the wordbook from the launching intent, swaps detail or exam
 * fragments into one container, and pauses the lesson behind an interrupt overlay. The back key,
 * the back icon and the app going to the background all lead into showInterruptDialog, which sets
 * the suspend flag, posts LessonSuspendEvent(true) and pauses Player. The resume button undoes all
 * three steps, while the exit button runs the onSaveAndExit hook and then finishes. Server calls
 * for share data and word familiarity are bound to the activity's DESTROY event.
 */
package com.telrilio.english.module.word

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.Gson
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.word.bean.TodayStudyInfo
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.music.PlayManager
import com.telrilio.english.player.Player
import com.telrilio.english.utils.AppBackgroundMonitor
import com.telrilio.english.utils.ButtonUtils
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus

/**
 * 单词学习的页面基类
 */
abstract class BaseWordStudyActivity : BaseActivity(), ChangeNextPageListener, AppBackgroundMonitor.BackgroundListener {
    /**
     * Assigned from the "WORDBOOK" parcelable extra in onCreate; when that extra is absent the
     * activity finishes and this is never assigned.
     */
    lateinit var wordbookInfo: WordbookInfo
    /**
     * Set by showInterruptDialog and cleared by tv_resume; while it is true, a move to the
     * background does not show the overlay again.
     */
    private var mProcessSuspend = false //是否课程进行中中断

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayManager.getInstance(this).pause(true)
        // A missing extra only requests finish(); onCreate still goes on to set the content view.
        intent?.getParcelableExtra<WordbookInfo>("WORDBOOK")?.let {
            wordbookInfo = it
        } ?: run {
            finish()
        }
        setContentView(R.layout.activity_study_word)
    }

    /**
     * Posts the suspend event every time it is called, even if the overlay is already visible,
     * because only the background path checks mProcessSuspend.
     */
    fun showInterruptDialog() {
        findViewById<LinearLayout>(R.id.layout_interrupt).visibility = View.VISIBLE
        mProcessSuspend = true
        EventBus.getDefault().post(LessonSuspendEvent(true))
        Player.getInstance().pause();
    }

    override fun onBackgroundStateChanged(isBackground: Boolean) {
        JLog.d("onBackgroundStateChanged $isBackground")
        // Only a move into the background acts; returning to the foreground leaves the overlay up
        // until the user taps resume.
        if (isBackground && !mProcessSuspend) {
            showInterruptDialog()
        }
    }

    /**
     * Back never closes the screen directly; leaving happens only through tv_exit or the
     * getCheckInData callbacks.
     */
    override fun onBackPressed() {
        showInterruptDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the application's background monitor so this destroyed activity gets no
        // more state callbacks.
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
    }

    fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // The debounce is keyed by the view id, so a rapid second tap on the back icon is
                // ignored.
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_back)) {
                    showInterruptDialog()
                    KeyboardUtils.hideSoftInput(this)
                }
            }
            R.id.tv_resume -> {
                findViewById<LinearLayout>(R.id.layout_interrupt).visibility = View.GONE
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                //恢复播放视频，继续该课程
                Player.getInstance().resume()
            }
            R.id.tv_exit -> {
                // The subclass save hook runs before finish() is called.
                onSaveAndExit()
                finish()
            }
        }
    }

    open fun onSaveAndExit() {

    }

    override fun updateLocalCache() {
    }

    fun updateWaitStudyNum(waitStudyNum: Long) {
        findViewById<TextView>(R.id.tv_wait_study_num).text = waitStudyNum.toString()
    }

    fun hideWaitStudyNum() {
        findViewById<LinearLayout>(R.id.layout_wait_study_num).switchVisible(false)
    }

    fun updateWaitReviewNum(waitReviewNum: Long) {
        findViewById<TextView>(R.id.tv_wait_review_num).text = waitReviewNum.toString()
    }

    override fun watchWordDetail(wordsInfo: CourseWordsInfo?) {
        // Opens the detail page in mode 2 in place of whatever fragment the container holds;
        // commitAllowingStateLoss lets the commit go through even after instance state is saved.
        val detailFragment = WordDetailFragment.newInstance(WordDetailFragment.getWordDetailBundle(2,wordsInfo))
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, detailFragment).commitAllowingStateLoss()
    }

    override fun doAfterAnswered(wordLearnPage: WordLearnPage?) {

    }

    fun switchFragment(wordLearnPage: WordLearnPage?,position: Int) {
        // A null page leaves the current fragment in place.
        wordLearnPage?.let {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, getFragment(wordLearnPage,position)).commitAllowingStateLoss()
        }
    }

    open fun getFragment(wordLearnPage: WordLearnPage,position: Int): BaseWordExamFragment {
        // Page type 1 gives WordDetailFragment, types 2 and 3 give WordExamFragment, and any other
        // value falls through to a bare BaseWordExamFragment.
        when (wordLearnPage.wordPageType) {
            1 -> {
                return WordDetailFragment.newInstance(position)
            }
            2,
            3 -> {
                return WordExamFragment.newInstance(position)
            }
        }
        return BaseWordExamFragment()
    }


    fun getCheckInData(todayStudyInfo: TodayStudyInfo?) {
        // planStudyTime becomes 0 when either todayStudyInfo or its field is null. On success the
        // stored progress is cleared and this screen closes before the check-in screen opens with
        // the result; on error the screen just closes.
        WordModel.wordApi.getShareData(todayStudyInfo?.planStudyTime
                ?: 0).compose(RxSchedulerHelper.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<ResultShareData>(progressDialog) {
            override fun onSuccess(result: ResultShareData) {
                clearStudyWordProgress(this@BaseWordStudyActivity)
                finish()
                WordCheckInActivity.start(this@BaseWordStudyActivity,wordbookInfo, result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                finish()
            }
        })
    }


    fun updateWordFamiliarity(hashMap: java.util.HashMap<String, Int>?,progressPlanId: Long?, isReview: Boolean) {
        // A null or empty map skips the request entirely.
        if (hashMap == null
                || hashMap.isEmpty()
        ) {
            return
        }
        // Gson writes the map as a JSON object, so one entry "a"→3 is sent as {"a":3}. The review
        // flag is sent as 1 or 0, and both callbacks ignore the outcome.
        val json = Gson().toJson(hashMap)
        JLog.e("updateWordFamiliarity", json)
        WordModel.wordApi.updateWordFamiliarity(json, progressPlanId, if (isReview) 1 else 0)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onFail(throwable: Throwable?) {

                    }

                    override fun onSuccess(result: Any?) {

                    }
                })
    }

}
