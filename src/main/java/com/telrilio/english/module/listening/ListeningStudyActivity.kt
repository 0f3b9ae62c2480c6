/*
 * Runs one listening lesson by restoring the learner's cached ListenLearnEntity for the
 * LessonCategory in the intent and showing one question-type fragment at a time. Every page move
 * saves the position back through ListenLessonCacheManager. The interrupt overlay, the five-minute
 * CountDownTimer, the Player and StudyStatisticsHelper are paused and resumed together, and the
 * background monitor opens that overlay when the app leaves the foreground. Passing the last
 * question type with changeNextPart averages the scores of all packets, maps the average to a
 * level and submits it. The server response decides whether cached files are cleared and whether
 * the summary screen opens.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.blankj.utilcode.util.FileUtils
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CourseSummary
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.listening.bean.ListenLearnEntity
import com.telrilio.english.module.listening.bean.ListenLessonType
import com.telrilio.english.module.listening.bean.ListenPagePacket
import com.telrilio.english.module.listening.bean.ListenQuestionType
import com.telrilio.english.music.PlayManager
import com.telrilio.english.player.Player
import com.telrilio.english.utils.AppBackgroundMonitor
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.StudyStatisticsHelper
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.liulishuo.magicprogresswidget.MagicProgressBar
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus

class ListeningStudyActivity : BaseActivity(), ChangeQuestionTypeListener,
    View.OnClickListener, AppBackgroundMonitor.BackgroundListener, ChangeSkinPopupWindow.OnItemChangeSkinListener {
    private lateinit var changeSkinPopupWindow: ChangeSkinPopupWindow
    private lateinit var lessonCategory: LessonCategory
    /**
     * Set true when the five-minute timer finishes and set back to false when the learner resumes
     * from the interrupt overlay.
     */
    var mIsTimeout = false
    /**
     * True while the interrupt overlay is showing, so going to the background while already paused
     * does not post the suspend event again.
     */
    var mProcessSuspend = false
    /**
     * Copy of the cached entity's page list, indexed by mListenLearnEntity.currentProgress; it
     * stays empty when the cache holds no pages.
     */
    private var mLessonPageList: ArrayList<ListenQuestionType> = ArrayList()

    /**
     * Skin choices indexed by the popup's item position, so the popup must not report a position
     * above 2.
     */
    private val colors = intArrayOf(Color.WHITE, Color.parseColor("#F4FCF5"), Color.parseColor("#FCFAF1"))

    /**
     * Assigned only when the cache returns a lesson; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListenLearnEntity: ListenLearnEntity

    companion object {
        /**
         * When true, getNextEnable returns true on every page.
         */
        private val isDebugMode = false

        fun isDebugMode(): Boolean {
            return isDebugMode
        }

        /**
         * @param lessonCategory 课程内容
         * @param score 上次考试的分数
         */
        @JvmStatic
        fun start(context: Context, lessonCategory: LessonCategory, score:Int) {
            // The extra keys "lesson_entity" and "score" must match the keys onCreate reads.
            val starter = Intent(context, ListeningStudyActivity::class.java)
            starter.putExtra("lesson_entity", lessonCategory)
            starter.putExtra("score", score)
            context.startActivity(starter)
        }
    }

    /**
     * Initialized only on the restored-lesson path, which is why showInterruptDialog and finish
     * test isInitialized before using it.
     */
    lateinit var mCourseInfo: CourseInfo

    private var lastScore = 0

    /**
     * 最多学习时间
     */
    private val mLimitCountDownTimer = object : CountDownTimer((5 * 60 * 1000).toLong(), 1000) {
        // Runs for 300000 ms (5 × 60 × 1000) and ticks every 1000 ms; each tick only logs the
        // seconds left.
        override fun onTick(millisUntilFinished: Long) {
            JLog.d("mLimitCountDownTimer ${millisUntilFinished / 1000}")
        }

        // Stops statistics when time runs out; the timer is cancelled by showInterruptDialog and
        // finish and restarted on resume.
        override fun onFinish() {
            mIsTimeout = true
            StudyStatisticsHelper.stop(this@ListeningStudyActivity, mCourseInfo.series_id, mCourseInfo.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pauses PlayManager playback so it does not sound over the lesson audio.
        PlayManager.getInstance(this).pause(true)
        //如果在前台运行，则提示学习未完成，若是用户主动退出，则不再检测切换至后台的事件
        MyApp.getInstance().mBackgroundMonitor.registerBackgroundListener(this)

        setContentView(R.layout.activity_listening_study)
        // Both layouts get status bar padding because initStateBar makes the window draw under the
        // status bar.
        findViewById<LinearLayout>(R.id.layout_listen_lesson).addStatusBarView()
        findViewById<LinearLayout>(R.id.layout_interrupt).addStatusBarView()

        // init the state
        findViewById<ImageView>(R.id.btn_previous).isEnabled = false
        // Both page buttons stay disabled until switchFragment computes their real state.
        findViewById<ImageView>(R.id.btn_next).isEnabled = false

        lessonCategory = intent.getParcelableExtra("lesson_entity")
        lastScore = intent.getIntExtra("score", 0)
        // If no cached lesson exists, no click listeners are set and mCourseInfo stays
        // uninitialized, so the first back press finishes the activity.
        val lastLearnLesson = ListenLessonCacheManager.getLastLearnLesson(lessonCategory)
        if (lastLearnLesson != null) {
            mListenLearnEntity = lastLearnLesson

            val lessonPageList = mListenLearnEntity.lessonPageList
            // The progress bar is updated only when pages were restored.
            if (lessonPageList != null && !lessonPageList.isEmpty()) {
                mLessonPageList.addAll(lessonPageList)
                updateProgress()
            }
            // Must be set before switchFragment, which uploads statistics with series_id and id.
            mCourseInfo = lessonCategory.courseInfo

            findViewById<ImageView>(R.id.btn_previous).setOnClickListener { onPagePrevious(true) }
            findViewById<ImageView>(R.id.btn_next).setOnClickListener { onPageNext(byUser = true) }
            //设置切换皮肤功能
            changeSkinPopupWindow = ChangeSkinPopupWindow(this, colors)
            changeSkinPopupWindow.onItemChangeSkinListener = this
            findViewById<ImageView>(R.id.btn_protect_eye_mode).setOnClickListener {
                changeSkinPopupWindow.show(findViewById(R.id.btn_protect_eye_mode))
            }
            // Restores the protect-eye color saved by onItemChangeSkin.
            ViewCompat.setBackground(findViewById(R.id.root_layout), ColorDrawable(UserManager.getProtectColor(this)))

            //开始进入听力战场
            switchFragment()
        }
    }

    /**
     * 点击修改背景颜色
     * @param viewGroup ChangeSkinPopupWindow
     * @param position selected position
     */
    override fun onItemChangeSkin(viewGroup: ViewGroup, position: Int) {
        // Reads colors[position], saves the color for later sessions, applies it now and closes
        // the popup.
        val color = colors[position]
        UserManager.saveProtectColor(this, color)
        ViewCompat.setBackground(findViewById(R.id.root_layout), ColorDrawable(color))
        changeSkinPopupWindow.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                // isFastDoubleClick debounces repeated taps so the overlay logic runs once.
                if (!ButtonUtils.isFastDoubleClick(R.id.btn_back)) {
                    showInterruptDialog()
                }
            }

            // Reverses showInterruptDialog step for step; CountDownTimer.start restarts the full
            // five minutes, not the time that was left.
            R.id.tv_resume -> {
                findViewById<LinearLayout>(R.id.layout_interrupt).visibility = View.GONE
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                mIsTimeout = false
                mLimitCountDownTimer.start()
                Player.getInstance().resume();
                StudyStatisticsHelper.start(this, mCourseInfo.series_id);
            }

            // Posts the current entity as the topic to change to, logs the progress reached, then
            // finish releases the player and stops statistics.
            R.id.tv_exit -> {
                //退出
                val currentProgress = mListenLearnEntity.currentProgress
                EventBus.getDefault().post(ChangeCurrentTopicEvent(null, mListenLearnEntity))

                //查看当前的记录
                currentProgress.let {
                    val lastProgress = mListenLearnEntity.lessonPageList[currentProgress]
                    JLog.e("currentProgress", "当前学习的进度:type=${currentProgress},progress=${lastProgress.currentProgress}")
                }
                finish()
            }
        }
    }

    override fun onBackPressed() {
        showInterruptDialog()
    }

    /**
     * 应用处于后台运行时回调方法
     * @param isBackground 当前应用是否处于后台
     */
    override fun onBackgroundStateChanged(isBackground: Boolean) {
        JLog.d("onBackgroundStateChanged $isBackground")
        // Only a move to the background that happens while the lesson is not already suspended
        // opens the overlay.
        if (isBackground && !mProcessSuspend) {
            showInterruptDialog()
        }
    }

    /**
     * 显示暂停对话框
     */
    fun showInterruptDialog() {
        // changeSkinPopupWindow is set in the same branch as mCourseInfo, so this guard also keeps
        // its dismiss call from failing.
        if (!::mCourseInfo.isInitialized) {
            finish()
            return
        }
        changeSkinPopupWindow.dismiss()
        findViewById<LinearLayout>(R.id.layout_interrupt).visibility = View.VISIBLE
        mProcessSuspend = true
        // Lets listeners react to the pause before the timer, player and statistics are stopped.
        EventBus.getDefault().post(LessonSuspendEvent(true))

        mLimitCountDownTimer.cancel()
        Player.getInstance().pause();
        StudyStatisticsHelper.stop(this, mCourseInfo.series_id, mCourseInfo.id);
    }

    /**
     * Every exit path comes through here (exit button, summary success or failure, missing cache),
     * so the player, background listener, statistics and timer are released in one place.
     */
    override fun finish() {
        super.finish()
        Player.getInstance().releasePlayer()
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        if (::mCourseInfo.isInitialized) {
            StudyStatisticsHelper.stop(this, mCourseInfo.series_id, mCourseInfo.id)
        }
        mLimitCountDownTimer.cancel()
    }

    override fun onDestroy() {
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        super.onDestroy()
    }

    /**
     * When a previous type exists and the user tapped the button, the newly current type's inner
     * progress is reset to 0 so its fragment starts from the first packet. Progress is saved even
     * when no move happens.
     */
    override fun onPagePrevious(byUser: Boolean) {
        if (mListenLearnEntity.hasPrevious()) {
            mListenLearnEntity.previous()
            if (byUser) {
                //重置每个单题的进度
                val listenQuestionType = mListenLearnEntity.lessonPageList[mListenLearnEntity.currentProgress]
                listenQuestionType.currentProgress = 0
            }
            updateProgress()
            switchFragment()
        }
        saveProgress()
    }

    fun saveProgress() {
        ListenLessonCacheManager.saveLastLesson(lessonCategory, mListenLearnEntity)
    }

    /**
     * There are three outcomes: move forward; at the end with changeNextPart, submit the summary;
     * otherwise show a toast saying no further question type exists. Progress is saved in all
     * three cases, including after the submit request has started.
     */
    override fun onPageNext(changeNextPart: Boolean, byUser: Boolean) {
        if (mListenLearnEntity.hasNext()) {
            mListenLearnEntity.next()
            updateProgress()
            if (byUser) {
                //重置每个单题的进度
                mListenLearnEntity.resetCurrentQuestionTypeIndex()
            }
            switchFragment()
        } else if (changeNextPart) {
            gotoSummaryActivity()
        } else {
            ToastUtil.toast(this, "没有下一题型了")
        }
        saveProgress()
    }

    fun updateProgress() {
        // The percentage comes from the entity's study progress info.
        findViewById<MagicProgressBar>(R.id.progress_lesson).setSmoothPercent(mListenLearnEntity.getStudyProgressInfo().getStudyProgress())
    }

    /**
     * Example: two types whose packets score 80 and 90, and 70, give totalScore 240 and totalCount
     * 3, so avgScore is round(80.0) = 80 and levelLine is 3.
     */
    private fun gotoSummaryActivity() {
        //计算每一题的得分
        var totalScore = 0.0
        var totalCount = 0
        var answerCount = 0
        var answerRightCount = 0
        mListenLearnEntity.lessonPageList.forEach {
            val list = it.listenPagePacket.listenPagePacket

            // The lambda also adds up answerRightCount and answerCount as a side effect while it
            // sums the scores.
            val sumOfDouble = list?.sumByDouble { listenPagePacket ->
                //计算每一类里面的结果
                answerRightCount += listenPagePacket.answerRightNum
                answerCount += listenPagePacket.answerNum

                JLog.e("ListenSummaryActivity", "每个题的得分:${listenPagePacket.listenPageType},分数:${listenPagePacket.score}")
                listenPagePacket.score.toDouble()
            } ?: 0.0

            val size = list?.size ?: 0
            totalCount += size
            if (size > 0){
                //总分数
                totalScore += sumOfDouble
            }

            // This log divides by size, so it shows NaN for a type with no packets; the totals are
            // not affected.
            JLog.e("ListenSummaryActivity", "每个题型的得分:${ListenLessonType.parse(it.type).title},总分数:$sumOfDouble,总个数:$size,分数:${sumOfDouble / size.toDouble()}")
        }
        // If no packets exist, 0.0 / 0.0 is NaN and Math.round(NaN) returns 0, giving avgScore 0
        // and levelLine 0.
        val avgScore = Math.round(totalScore / totalCount.toDouble()).toInt()

        // The ranges overlap at their ends, and `when` takes the first match: 59 maps to 0, 70 to
        // 1, 80 to 2 and 89 to 3. 90 and above, and any negative value, map to 4.
        val levelLine = when (avgScore) {
            in 0..59 -> 0
            in 59..70 -> 1
            in 70..80 -> 2
            in 80..89 -> 3
            else -> 4
        }
        JLog.e("ListenSummaryActivity", "总得分:$avgScore");

        // Counts the word questions in the first LEARN_WORD type, or 0 if there is none.
        val learnWordCount = mListenLearnEntity.lessonPageList
            .find { ListenLessonType.parse(it.type) == ListenLessonType.LEARN_WORD }
            ?.listenPagePacket?.wordQuestions?.size ?: 0
        JLog.e("submitListenCourseSummary", "已学词汇:$learnWordCount")
        JLog.e("submitListenCourseSummary", "真题数量:$totalCount")
        JLog.e("submitListenCourseSummary", "回答正确次数:$answerRightCount")
        JLog.e("submitListenCourseSummary", "回答总数:$answerCount")

        // Nothing is submitted when topicInfo is null, and the activity stays open.
        lessonCategory.topicInfo?.let {
            LessonModel.lessonApi.submitListenCourseSummary(it.id, levelLine, avgScore, learnWordCount, totalCount, answerRightCount, answerCount)
                .compose(RxSchedulerHelper.io_main())
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<CourseSummary>() {
                    override fun onSuccess(t: CourseSummary?) {
                        //解锁话题,保存当前话题,解锁后去掉文件夹
                        val isSuccess = t?.successInfo?.let { info -> info.is_success.toBoolean() } ?: false
                        // Both branches clear the cache and use clear's result as the entity. Only
                        // on success is the unlock event posted and the lesson's zip folder
                        // deleted.
                        val entity = if (isSuccess) {
                            //解锁用户话题
                            EventBus.getDefault().post(UnLockEvent(t?.unlocktopicInfo))
                            //删除当前文件夹
                            FileUtils.deleteDir(lessonCategory.getZipDocument())
                            ListenLessonCacheManager.clear(lessonCategory)
                        } else {
                            ListenLessonCacheManager.clear(lessonCategory)
                        }
                        //修改当前可学习的话题
                        EventBus.getDefault().post(ChangeCurrentTopicEvent(null, entity))

                        finish()
                        // The summary screen opens only when the earlier exam score passed to
                        // start was below 60.
                        if (lastScore < 60) {
                            ListenSummaryActivity.start(this@ListeningStudyActivity, lessonCategory.topicInfo?.title, avgScore, levelLine, t, lessonCategory, lastScore)
                        }
                    }

                    // On failure the cache is not cleared, so the saved progress remains.
                    override fun onFail(throwable: Throwable?) {
                        super.onFail(throwable)
                        finish()
                    }
                })
        }
    }

    private fun switchFragment() {
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // for example when it is triggered by a callback.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_fragment_container, BaseQuestionTypeFragment.newInstance(mListenLearnEntity.currentProgress))
            .commitAllowingStateLoss()

        // updateIndicator sets the buttons by position only; updatePageControl then overrides them
        // with the learned-state rules, so its values win.
        updateIndicator()

        //显示当前的步骤和页的前进后退
        updatePageControl(getPreviousEnable(mListenLearnEntity.currentProgress),
            getNextEnable(mListenLearnEntity.currentProgress))

        //进行学习数据统计
        StudyStatisticsHelper.upload(this, mCourseInfo.series_id, mCourseInfo.id);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the restored page list.
     */
    fun getListenQuestionType(position: Int): ListenQuestionType {
        return mLessonPageList[position];
    }

    /**
     * Returns null only when the type has no packet list; an out-of-range childPosition throws.
     */
    fun getListenPagePacket(parentPosition: Int, childPosition: Int): ListenPagePacket? {
        return getListenQuestionType(parentPosition)
            .listenPagePacket.listenPagePacket?.get(childPosition)
    }

    private fun updateIndicator() {
        // Guards against the case where the cache supplied no pages.
        if (mLessonPageList.isEmpty()) return
        val listenQuestionType = mLessonPageList[mListenLearnEntity.currentProgress]
        val currentProgress = ListenLessonType.parse(listenQuestionType.type)
        val tv_step = findViewById<TextView>(R.id.tv_step)
        tv_step.text = currentProgress.title

        //设置可点击状态
        findViewById<ImageView>(R.id.btn_previous).isEnabled = (mListenLearnEntity.currentProgress != 0)
        findViewById<ImageView>(R.id.btn_next).isEnabled = (mListenLearnEntity.currentProgress != mLessonPageList.size - 1)
    }

    /**
     * 是否显示下一页
     * @return true 显示／false 不显示
     */
    private fun getNextEnable(currentProgress: Int): Boolean {
        if (!isDebugMode) {
            if (currentProgress >= mLessonPageList.size - 1) {
                return false
            }
            //当前的已经学习完了，可以显示下一步
            if (hasLearnedCurrent()) {
                return true
            }

            //没有完成先不能直接返回
            val tList = mLessonPageList[currentProgress].listenPagePacket.listenPagePacket?.filter {
                !it.hasLearned
            }

            if (tList == null || tList.isEmpty()) {
                return true
            }
            return false
        } else {
            return true
        }
    }

    fun hasLearnedCurrent(): Boolean {
        // Treats a missing topicInfo as already learned.
        return lessonCategory.topicInfo?.let { !it.isNotFinish.toBoolean() } ?: true
    }

    private fun updatePageControl(previousEnable: Boolean, nextEnable: Boolean) {
        findViewById<ImageView>(R.id.btn_previous).isEnabled = previousEnable
        findViewById<ImageView>(R.id.btn_next).isEnabled = nextEnable
    }

    private fun getPreviousEnable(currentIndex: Int): Boolean {
        return (currentIndex > 0)
    }

    fun getResourceFile(fileName: String?) = mListenLearnEntity.lessonEntity.getResourceFile(fileName)

    fun getTopicId(): Long {
        // Throws if the lesson entity has no topicInfo.
        return mListenLearnEntity.lessonEntity.topicInfo!!.id
    }

    override fun initStateBar() {
        super.initStateBar()
        // Full-screen layout with a transparent status bar and dark icons, which is why onCreate
        // adds status bar padding views.
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, true)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }
}
