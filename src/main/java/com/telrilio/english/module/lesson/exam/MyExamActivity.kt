/*
 * Drives the level-test entry screen: it shows how many tests the user has taken, gates the start
 * button and the retest hint on the server's test history, and launches the exam. onCreate reads
 * the two extras that start() writes and loads the results. getExamResult() runs again whenever a
 * FinishExamEvent arrives on the default EventBus. Starting the exam uses a cached exam lesson if
 * there is one. Otherwise it downloads one, and the launch is held until the screen is resumed
 * (mIsTopActivity) and an exam is present (mLessonExam).
 */
package com.telrilio.english.module.lesson.exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.telrilio.english.R
import com.telrilio.english.event.FinishExamEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.DownloadDialogFragment
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.formatExamLesson
import com.telrilio.english.module.lesson.bean.LessonExam
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.gotoWordExamMiniApp
import com.melmemex.app.BaseActivity
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 水平测试入口界面
 */
class MyExamActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only by a successful download; once set, the next goLearningActivity() call while this
     * screen is on top formats it, caches it and opens the exam.
     */
    var mLessonExam: LessonExam? = null
    /**
     * True from onResume until onStop, so a download that finishes while the screen is in the
     * background launches the exam only on the next resume.
     */
    var mIsTopActivity = false
    var isFromStandardCourse = false
    private var currentStudyLevel = 0
    /**
     * Stays null until the first successful getExamResult(), so a start tap before the results
     * arrive passes null to LessonExamActivity.
     */
    private var levelTestParam: LevelTestParam? = null

    companion object {
        /**
         * @param isFromStandardCourse 是否从标准课程进入，默认否
         * @param studyLevel 当前学习等级
         */
        fun start(context: Context, isFromStandardCourse: Boolean = false, studyLevel: Int = 0) {
            val intent = Intent(context, MyExamActivity::class.java)
            // The standard-course flag travels under the key "needRemindLevelTest", and onCreate
            // reads it back under that same key.
            intent.putExtra("needRemindLevelTest", isFromStandardCourse)
            intent.putExtra("studyLevel", studyLevel)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onFinishExamEvent refresh the counts and button states after an exam
        // ends elsewhere.
        EventBus.getDefault().register(this)
        setContentViewWithCenterToolbar(R.layout.activity_myexam)
        toolbar.inflateMenu(R.menu.menu_exam)
        // Any menu item opens the exam history; returning false reports the click as not consumed.
        toolbar.setOnMenuItemClickListener {
            ExamHistoryActivity.start(this)
            return@setOnMenuItemClickListener false
        }
        isFromStandardCourse = intent.getBooleanExtra("needRemindLevelTest", false)
        currentStudyLevel = intent.getIntExtra("studyLevel", 0)
        val tv_level_test_text = findViewById<TextView>(R.id.tv_level_test_text)
        // Initial text from the extra alone; getExamResult() may replace it once the history is
        // known.
        tv_level_test_text.text = "测出你的${if (isFromStandardCourse) "爱秀课真实" else "真实英语"}水平"
        setCenterTitle("水平测试")
        getExamResult()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.exam_listen -> {
                gotoWordExamMiniApp(this)
            }
            R.id.start_exam -> {
                // A cached exam lesson is opened at once; otherwise a download of part 1, level 1
                // is offered.
                val lessonExam = LessonCacheManager.getExamLesson(this)
                if (lessonExam == null) {
                    DownloadDialogFragment.newInstance(1, 1, object : DownloadDialogFragment.ExamDownloadListener {
                        // Stores the result and calls goLearningActivity(), which launches only if
                        // this screen is currently resumed.
                        override fun onSuccess(lessonExam: LessonExam) {
                            mLessonExam = lessonExam
                            goLearningActivity()
                        }

                        // A failed download leaves the screen as it is.
                        override fun onFail(e: Exception) {}

                        // Cancelling the download closes this entry screen.
                        override fun onCancel() {
                            finish()
                        }
                    }).show(supportFragmentManager, "Download")
                } else {
                    LessonExamActivity.start(this, lessonExam, levelTestParam)
                }
            }
            R.id.exam_chance -> {
                MaterialDialog.Builder(this)
                        .content("距离上一次测试3个月，免费获得一次再次测试的机会哦")
                        .positiveText("期待一下")
                        .build().show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mIsTopActivity = true
        // Also picks up an exam downloaded while the screen was stopped.
        goLearningActivity()
    }

    override fun onStop() {
        super.onStop()
        mIsTopActivity = false
    }

    fun goLearningActivity() {
        // Both conditions are needed: a launch from the background is deferred to onResume, and
        // with no exam there is nothing to start.
        if (mIsTopActivity && mLessonExam != null) {
            // The downloaded lesson is formatted for part 1, level 1 and cached. A later start tap
            // then takes the cached branch in onClick.
            val formatExamLesson = formatExamLesson(mLessonExam!!, 1, 1)
            LessonCacheManager.saveExamLesson(this, formatExamLesson)
            LessonExamActivity.start(this, formatExamLesson, levelTestParam)
            // Closing here keeps this screen from resuming and launching the same exam again.
            finish()
        }
    }

    @Subscribe
    fun onFinishExamEvent(event: FinishExamEvent) {
        getExamResult()
    }

    fun getExamResult() {
        LessonModel.getExamResult()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ResultTest>() {
                    override fun onSuccess(t: ResultTest) {
                        val exam_finished = findViewById<TextView>(R.id.exam_finished)
                        // A missing levelTestInfo counts as zero tests taken.
                        val res = t.levelTestInfo?.test_number ?: 0
                        exam_finished.text = getString(R.string.exam_finished, res)
                        val testResultList = t.testResultList
                        // Result times are in seconds and are multiplied by 1000 for milliseconds.
                        // With the newest result 45 days old, the span is 45, which is below 60,
                        // so canExam is true. An empty or null list gives false.
                        val canExam = if (testResultList != null && testResultList.isNotEmpty()) {
                            // 取出第一个, 第一个是最新的
                            val firstEntity = testResultList[0]
                            // 测试结果记录时间
                            val createTime = firstEntity.testResultInfo.create_time * 1000
                            // 距上次测试不足60天
                            TimeUtils.getTimeSpan(System.currentTimeMillis(), createTime,
                                    TimeConstants.DAY) < 30 * 2
                        } else {
                            false
                        }
                        // true： 可以测试
                        val existExamResult = (testResultList?.size ?: 0) < 2
                        val startExam = findViewById<TextView>(R.id.start_exam)
                        // The start button stays enabled only while the history holds fewer than
                        // two results (0 or 1).
                        startExam.isEnabled = existExamResult
                        val examChance = findViewById<TextView>(R.id.exam_chance)
                        // The retest hint shows only with two or more results and a newest result
                        // under 60 days old. Example: two results, the newest 10 days old, gives
                        // start disabled and the hint shown.
                        examChance.switchVisible(!existExamResult && canExam)
                        // Any test history switches the heading to the course-specific wording,
                        // even when the user did not come from the standard course.
                        val isExtractCal = if (testResultList != null && testResultList.isNotEmpty()) true else false
                        if (isFromStandardCourse) {
                            val tv_level_test_text = findViewById<TextView>(R.id.tv_level_test_text)
                            tv_level_test_text.text = "测出你的爱秀课真实水平"
                        } else {
                            if (isExtractCal) {
                                val tv_level_test_text = findViewById<TextView>(R.id.tv_level_test_text)
                                tv_level_test_text.text = "测出你的爱秀课真实水平"
                            } else {
                                val tv_level_test_text = findViewById<TextView>(R.id.tv_level_test_text)
                                tv_level_test_text.text = "测出你的真实英语水平"
                            }
                        }
                        // Built only here, on success, from the level and flag read in onCreate.
                        levelTestParam = LevelTestParam(currentStudyLevel, isFromStandardCourse)
                    }
                })
    }
}
