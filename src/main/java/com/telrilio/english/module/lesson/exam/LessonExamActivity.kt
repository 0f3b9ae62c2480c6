/*
 * Runs a multi-part spoken and written level test. An overlay of intro, countdown, ending and
 * microphone-check layouts sits above a container into which the page for the current question is
 * loaded. The current question comes from a single LessonExamEntity that holds the part id, the
 * warmup and level question lists, the current question and the answered ones. Pages report back
 * through the ILessonBridge callbacks. onPageNext advances the entity and saves it to
 * LessonCacheManager after each step. At the end of a part, the next part is downloaded and a new
 * entity is built that carries the earlier answers forward, and the finished exam is submitted.
 * Every pause path sets mProcessSuspend, pauses CountDownHelper and posts
 * LessonSuspendEvent(true), and the matching resume paths undo all three.
 */
package com.telrilio.english.module.lesson.exam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dianping.logan.Logan
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.MyApp
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.DownloadDialogFragment
import com.telrilio.english.module.lesson.ILessonBridge
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.LessonExamEntity
import com.telrilio.english.module.lesson.parseExamLesson
import com.telrilio.english.module.lesson.formatExamLesson
import com.telrilio.english.module.lesson.bean.LessonExam
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.SingEngineLifecycles
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.module.setting.FeedBackActivity
import com.telrilio.english.music.PlayManager
import com.telrilio.english.player.Player
import com.telrilio.english.utils.AppBackgroundMonitor
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.RealSendLogRunnable
import com.telrilio.english.utils.appendToken
import com.telrilio.english.widget.RecordRippleView
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_lesson_exam.*

import org.greenrobot.eventbus.EventBus

class LessonExamActivity : BaseActivity(), ILessonBridge, View.OnClickListener,
        AppBackgroundMonitor.BackgroundListener {
    /**
     * Bridge callback with an empty body: the coin, combo and origin info sent by a page is
     * ignored during the exam.
     */
    override fun onUpdateExtroInfo(totalCoins: Int, comboSucceed: Int?, canSeeOrigin: Boolean?) {

    }


    /**
     * Puts whatever LessonCacheManager.getExamLesson returns under "lesson_kill_cache", the key
     * onCreate checks on recreation; mLessonExamEntity itself is not written to the bundle here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("lesson_kill_cache", LessonCacheManager.getExamLesson(this))
    }

    companion object {
        /**
         * The entity and the optional LevelTestParam travel as extras under "lesson_entity" and
         * "LevelTestParam", the same keys onCreate reads back.
         */
        fun start(context: Context, lessonExamEntity: LessonExamEntity, levelTestParam: LevelTestParam?) {
            val intent = Intent(context, LessonExamActivity::class.java)
            intent.putExtra("lesson_entity", lessonExamEntity)
            intent.putExtra("LevelTestParam", levelTestParam)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the launching intent in onCreate; null when the caller passed none.
     */
    var levelTestParam: LevelTestParam? = null
    /**
     * The whole exam state. It must be assigned in onCreate before startExam or any click handler
     * touches it. download() replaces the object entirely when a new part arrives.
     */
    lateinit var mLessonExamEntity: LessonExamEntity
    /**
     * Built on the first non-warmup interrupt and then reused, so its message, chosen from the
     * exit-chance flag at build time, does not change on later interrupts.
     */
    var mInterruptDialog: MaterialDialog? = null
    /**
     * True while DownloadDialogFragment is fetching a part; onBackgroundStateChanged does not open
     * the interrupt dialog during that window.
     */
    var mIsDownloading: Boolean = false
    /**
     * True while a dialog has paused the exam. It keeps a background switch from stacking a second
     * interrupt dialog, and the resume paths clear it.
     */
    var mProcessSuspend: Boolean = false
    /**
     * The page currently in R.id.container, reassigned every time parseExamLesson builds a page
     * for curLesson.
     */
    lateinit var mLessonFragment: BaseLessonFragment
    /**
     * Result listener registered with SingEngineManager during the microphone check;
     * tv_tv_to_record removes it and sets this back to null.
     */
    var testMicListener: SingEngineLifecycles? = null

    var mTestMicTimes = 0 // 麦克风测试次数

    /**
     * Main-looper handler; removeCallbacksAndMessages(null) on it drops all pending work, and that
     * call is made on resume, on background changes and in finish.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pauses app music before the exam starts so it does not play over exam audio.
        PlayManager.getInstance(this).pause(true)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN)
        // This is unregistered in finish() and onDestroy().
        MyApp.getInstance().mBackgroundMonitor.registerBackgroundListener(this)
        // Null when the caller passed no LevelTestParam extra.
        levelTestParam = intent.getParcelableExtra("LevelTestParam") as LevelTestParam?
        setContentView(R.layout.activity_lesson_exam)
        // On recreation the entity comes from the bundle written by onSaveInstanceState. If that
        // state is missing, the activity ends with a toast, because the lateinit entity would
        // otherwise stay unset.
        if (savedInstanceState != null) {
            // activity restored
            Logan.w("onCreate savedInstanceState != null",1)
            if (savedInstanceState.getParcelable<LessonExamEntity?>("lesson_kill_cache") != null) {
                mLessonExamEntity = savedInstanceState.getParcelable<LessonExamEntity>("lesson_kill_cache")

            } else {
                // The return keeps the code below from reading mLessonExamEntity, which was never
                // assigned on this path.
                finish()
                ToastUtil.toast(this, "数据异常请重试")
                return
            }
        } else {
            // activity start
            Logan.w("onCreate savedInstanceState == null",1)
            mLessonExamEntity = intent.getParcelableExtra("lesson_entity")
        }
        // Order matters here. The speech engine is initialised before startExam, because the
        // microphone check registers its listener on that engine. startExam(true) shows the intro
        // for the current part instead of loading a question immediately.
        resetCountDownProgress()
        SingEngineManager.get().init(this)
        initViews()
        startExam(true)
        uploadLog()
    }

    private fun autoSubmitTestResult() {
        // Runs AutoSubmitTestResultRunnable one second later on a Handler built without arguments,
        // so it is bound to the calling thread's looper.
        Handler().postDelayed(AutoSubmitTestResultRunnable(this), 1000)
    }

    /**
     * Resets the overlay by hiding every intro, countdown, ending and microphone layout and
     * clearing both labels. Each start screen calls it first so that only its own layout is
     * visible. The visibility checks skip redundant assignments.
     */
    fun hideAllWidgets() {
        if (layout_countdowm.visibility != View.GONE) {
            layout_countdowm.visibility = View.GONE
        }
        if (tv_warmup.visibility != View.GONE) {
            tv_warmup.visibility = View.GONE
        }
        if (layout_warnup.visibility != View.GONE) {
            layout_warnup.visibility = View.GONE
        }
        tv_warmup.text = ""
        tv_num.text = ""
        if (layout_warmup_ending.visibility != View.GONE) {
            layout_warmup_ending.visibility = View.GONE
        }
        if (layout_part1_ending.visibility != View.GONE) {
            layout_part1_ending.visibility = View.GONE
        }
        if (layout_part2_ending.visibility != View.GONE) {
            layout_part2_ending.visibility = View.GONE
        }
        if (layout_part3_mic1.visibility != View.GONE) {
            layout_part3_mic1.visibility = View.GONE
        }
        if (layout_part3_mic2.visibility != View.GONE) {
            layout_part3_mic2.visibility = View.GONE
        }
    }

    fun startTestMic1() {
        hideAllWidgets()
        layout_part3_mic1.visibility = View.VISIBLE
    }

    /**
     * Second microphone screen. ViewStub.inflate can run only once per stub, so this must be
     * reached at most once per activity instance.
     */
    fun startTestMic2() {
        hideAllWidgets()
        layout_part3_mic2.visibility = View.VISIBLE
        val view = viewStub.inflate()
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        // Clicks on the recorder reach onClick's R.id.audio_recorder branch, which toggles
        // recording.
        audio_recorder = view.findViewById<RecordRippleView>(R.id.audio_recorder)
        audio_recorder?.setOnClickListener(this)
        // Engine results go to TestMicSingEngineListener until the user leaves the check via
        // tv_tv_to_record.
        testMicListener = TestMicSingEngineListener(this)
        testMicListener?.let {
            SingEngineManager.get().addOnResultListener(testMicListener!!)
        }
    }

    /**
     * With showWarmUp set, the warmup intro is shown; otherwise a plain "Part1" label. In both
     * cases the countdown follows, and the page is loaded when the countdown ends.
     */
    fun startPart1(showWarmUp: Boolean) {
        hideAllWidgets()
        if (showWarmUp) {
            layout_warnup.visibility = View.VISIBLE
        } else {
            tv_warmup.visibility = View.VISIBLE
            tv_warmup.text = "Part1"
        }

        startCountDown()
    }

    fun startPart2() {
        hideAllWidgets()
        tv_warmup.visibility = View.VISIBLE
        tv_warmup.text = "Part2"

        startCountDown()
    }

    /**
     * Same flow as startPart1, applied to part 3.
     */
    fun startPart3(showWarmUp: Boolean) {
        hideAllWidgets()
        if (showWarmUp) {
            layout_warnup.visibility = View.VISIBLE
        } else {
            tv_warmup.visibility = View.VISIBLE
            tv_warmup.text = "Part3"
        }
        startCountDown()
    }

    var playing: Boolean = false
    var audio_recorder: RecordRippleView? = null

    /**
     * Every toolbar's back arrow opens the interrupt dialog. The microphone toolbar also cancels
     * any recording and stops playback, so a paused exam is not still capturing audio.
     */
    private fun initViews() {
        toolbar_warmup.setNavigationOnClickListener {
            showInterruptDialog()
        }
        toolbar_part1.setNavigationOnClickListener {
            showInterruptDialog()
        }
        toolbar_part2.setNavigationOnClickListener {
            showInterruptDialog()
        }
        toolbar_mic1.setNavigationOnClickListener {
            showInterruptDialog()
        }
        toolbar_mic2.setNavigationOnClickListener {
            showInterruptDialog()
            audio_recorder?.cancel()
            playing = false
            SingEngineManager.get().stopPlayBack()
        }

        // tv_pls is shown only in debug builds.
        if (AppUtils.isAppDebug()) {
            tv_pls.visibility = View.VISIBLE
        }
    }

    /**
     * Decides what to show for the current state. With needShowTime, the part's intro is shown and
     * the page follows after the countdown. Without it, the page for curLesson loads at once;
     * btn_start uses this after the warmup ending. A null curLesson means the part is over, so the
     * next part is downloaded or the exam is submitted.
     */
    fun startExam(needShowTime: Boolean) {
        if (mLessonExamEntity.curLesson != null) {
            if (needShowTime) {
                when (mLessonExamEntity.partId.toInt()) {
                    1 -> {
                        // curLesson.id is compared with the warmup size as a warmup index. For
                        // example, with id 1 and 3 warmup questions, 1 < 3, so the warmup restarts
                        // from warmup[0] with its intro.
                        if (mLessonExamEntity.curLesson!!.id < mLessonExamEntity.warmup.size) {
                            // 还在热身阶段
                            if (!mLessonExamEntity.warmup.isEmpty()) {
                                mLessonExamEntity.curLesson = mLessonExamEntity.warmup[0]
                                startPart1(true)
                                return
                            }
                        }
                        // Past the warmup, only the "Part1" label and countdown are shown before
                        // the current question.
                        if (mLessonExamEntity.curLesson != null) {
                            startPart1(false)
                        } else {
                            // 正式环节
                            download(2, mLessonExamEntity.resultLevel)
                        }
                    }
                    2 -> {
                        if (mLessonExamEntity.curLesson != null) {
                            // 正式环节
                            startPart2()
                        } else {
                            // 正式环节
                            download(3, mLessonExamEntity.resultLevel)
                        }
                    }
                    // Part 3 starts with the microphone check while needTestMic is set;
                    // tv_tv_to_record clears the flag and saves it, so a resumed exam skips the
                    // check.
                    3 -> {
                        if (mLessonExamEntity.needTestMic) {
                            // 需要麦克风测试
                            startTestMic1()
                        } else {
                            // Same warmup-index test as part 1: a part-3 exam still inside its
                            // warmup restarts at the first warmup question.
                            if (mLessonExamEntity.curLesson!!.id < mLessonExamEntity.warmup.size) {
                                // 还在热身阶段
                                if (!mLessonExamEntity.warmup.isEmpty()) {
                                    mLessonExamEntity.curLesson = mLessonExamEntity.warmup[0]
                                    startPart3(true)
                                    return
                                }
                            }
                            startPart3(false)
                        }
                    }
                    else -> {
                    }
                }
            } else {
                // Direct entry with no intro or countdown; the overlay is cleared and the page for
                // curLesson is committed.
                hideAllWidgets()
                mLessonFragment = parseExamLesson(mLessonExamEntity)
                supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commit()
            }
        } else {
            // Part transitions use resultLevel as the level to download: part 1 leads to part 2,
            // part 2 leads to part 3, and any other part id submits the result.
            if (mLessonExamEntity.partId == 1) {
                download(2, mLessonExamEntity.resultLevel)
            } else if (mLessonExamEntity.partId == 2) {
                download(3, mLessonExamEntity.resultLevel)
            } else {
                submitExamResult()
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Shown on the warmup-ending screen; onPageNext has already set curLesson to the first
            // formal question, and startExam(false) loads it without a countdown.
            R.id.btn_start -> {
                // 开始测试
                Logan.w("btn_start", 1)
                layout_warmup_ending.visibility = View.GONE
                startExam(false)
            }
            R.id.btn_mic -> {
                // 麦克风检测
                startTestMic2()
            }
            // Leaves the microphone check. It unregisters the listener, then clears needTestMic
            // and saves the entity before entering the part-3 warmup intro.
            R.id.tv_tv_to_record -> {
                // 开始测试
                if (testMicListener != null) {
                    SingEngineManager.get().removeOnResultListener(testMicListener!!)
                }
                testMicListener = null
                mLessonExamEntity.needTestMic = false
                LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)
                startPart3(true)
            }
            // Replays the warmup from its first question; onPageNext then steps through the warmup
            // list again up to the ending screen.
            R.id.btn_repeat -> {
                // 重新测试
                Logan.w("btn_repeat", 1)
                layout_warmup_ending.visibility = View.GONE
                mLessonExamEntity.curLesson = mLessonExamEntity.warmup[0]
                mLessonFragment = parseExamLesson(mLessonExamEntity)
                supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commit()
            }
            // The ending overlay is hidden before the download; on success, download's callback
            // opens part 2's intro.
            R.id.part1_continue -> {
                Logan.w("part1_continue", 1)
                // 开始part2
                layout_part1_ending.visibility = View.GONE
                download(2, mLessonExamEntity.resultLevel)
            }
            R.id.part2_continue -> {
                // 开始part3
                layout_part2_ending.visibility = View.GONE
                download(3, mLessonExamEntity.resultLevel)
            }
            // Toggles between starting a recording of the text "hello" and stopping it;
            // isFastDoubleClick keeps a quick double tap from flipping the state twice.
            R.id.audio_recorder -> {
                // 以下为测试录音页面
                if (!ButtonUtils.isFastDoubleClick(R.id.audio_recorder)) {
                    if (!playing) {
                        audio_recorder?.startRecord("hello")
                        playing = true
                    } else {
                        SingEngineManager.get().stopRecord()
                        playing = false
                    }
                }
            }
            R.id.iv_close1 -> {
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_close1)) {
                    showInterruptDialog()
                }
            }
            // Pauses the exam the same way the interrupt dialog does, then lists every answer in a
            // dialog. doneLessons come first, then lastDoneLessons, numbered from the total down
            // to 1. Example: with 2 done and 1 earlier answer, the lines are "3", "2", a
            // separator, then "1". Each line shows level, score, correctness and point, plus
            // pronunciation and fluency scores when above zero.
            R.id.iv_close2 -> {
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_close2)) {
                    mProcessSuspend = true
                    if (needCountDown()) {
                        CountDownHelper.get().pause()
                    }
                    EventBus.getDefault().post(LessonSuspendEvent(true))
                    val stringBuilder = StringBuilder()
                    val size: Int
                    val list = ArrayList<LessonPagePacket>()
                    list.addAll(mLessonExamEntity.doneLessons)
                    list.addAll(mLessonExamEntity.lastDoneLessons)
                    size = list.size
                    list.forEachIndexed { index, lessonPagePacket ->
                        stringBuilder.append("${size - index}、l=${lessonPagePacket.level} s=${lessonPagePacket.score} r=${lessonPagePacket.isCorrect()} p=${lessonPagePacket.point}")
                        lessonPagePacket.voiceResult?.let {
                            if (it.pronounce > 0) {
                                stringBuilder.append("发音分=" + it.pronounce)
                            }
                        }
                        lessonPagePacket.voiceResult?.let {
                            if (it.fluency > 0) {
                                stringBuilder.append("流利分=" + it.fluency)
                            }
                        }
                        stringBuilder.append("\n")
                        // The separator follows the last entry of the current part; when
                        // doneLessons is empty, index never equals -1, so no separator is printed.
                        if (index == mLessonExamEntity.doneLessons.size - 1) {
                            stringBuilder.append("-----------------------------\n")
                        }
                    }
                    mTestDialog = MaterialDialog.Builder(this)
                            .content(stringBuilder.toString())
                            .positiveText("ok")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                // Resume: clears the suspend flag and pending handler work, tells
                                // pages to continue, and restarts the countdown.
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    mProcessSuspend = false
                                    mHandler.removeCallbacksAndMessages(null)
                                    EventBus.getDefault().post(LessonSuspendEvent(false))
                                    if (needCountDown()) {
                                        CountDownHelper.get().resume()
                                    }
                                }
                            })
                            .build()
                    mTestDialog?.show()
                }
            }
            // For the view with this raw resource id, an apology dialog appears. Both buttons
            // record the used exit chance and finish, and the negative button also opens the
            // feedback screen.
            2131297126 -> {
                MaterialDialog.Builder(this)
                        .content("很抱歉对您造成的不便，已将问题反馈给技术大大，请稍后重试")
                        .positiveText("下次再试")
                        .negativeText("咨询客服")
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                LessonCacheManager.saveExamLessonChance(this@LessonExamActivity)
                                finish()
                            }
                        })
                        .onNegative(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                LessonCacheManager.saveExamLessonChance(this@LessonExamActivity)
                                finish()
                                FeedBackActivity.start(this@LessonExamActivity)
                            }
                        })
                        .build()
                        .show()
            }
        }
    }

    /**
     * A full bar (progress 1 of 1) is shown until the first onCountDown supplies real values; the
     * bar is hidden when no countdown is used.
     */
    fun resetCountDownProgress() {
        if (needCountDown()) {
            pb_countdown.max = 1
            pb_countdown.progress = 1
            pb_countdown.visibility = View.VISIBLE
        } else {
            if (pb_countdown.visibility != View.GONE) {
                pb_countdown.visibility = View.GONE
            }
        }
    }

    var mTestDialog: MaterialDialog? = null

    /**
     * The bar shrinks with the remaining time. For example, 12000 ms left of 30000 gives max 30000
     * and progress 12000, so the bar is 40% full.
     */
    override fun onCountDown(remainMillis: Long, totalMillis: Long) {
        // 更新进度
        pb_countdown.max = totalMillis.toInt()
        pb_countdown.progress = remainMillis.toInt()
    }

    /**
     * Back never finishes directly; it always goes through the interrupt dialog.
     */
    override fun onBackPressed() {
        showInterruptDialog()
    }

    /**
     * Pauses first (flag, countdown, suspend event), then asks whether to quit. In the warmup,
     * quitting records the exit chance and finishes. Later, the chance flag decides: when it is
     * false, quitting records it and finishes. When it is true, the cached exam and the flag are
     * removed and a questionnaire opens with request code 100.
     */
    fun showInterruptDialog() {
        mProcessSuspend = true
        if (needCountDown()) {
            CountDownHelper.get().pause()
        }
        EventBus.getDefault().post(LessonSuspendEvent(true))
        // 热身环节 未开始做题 或者 warm ending阶段可以直接返回
        if (mLessonExamEntity.isWarmUp()) {
            val warmupDialog = MaterialDialog.Builder(this)
                    .content("确定要退出水平测试吗？")
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveText("继续测试")
                    .negativeText("残忍退出")
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            // Resumes only when a question is on screen and the warmup-ending
                            // overlay is hidden. Otherwise mProcessSuspend stays true, and
                            // background changes do not reopen the dialog.
                            if (mLessonExamEntity.curLesson != null && layout_warmup_ending.visibility != View.VISIBLE) {
                                // 如果正在做题
                                mProcessSuspend = false
                                EventBus.getDefault().post(LessonSuspendEvent(false))
                                if (needCountDown()) {
                                    CountDownHelper.get().resume()
                                }
                            }
                        }
                    })
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            finish()
                            LessonCacheManager.saveExamLessonChance(this@LessonExamActivity)
                        }
                    })
                    .build()
            // show() throws BadTokenException when the activity window is no longer valid; the
            // exception is reported instead of crashing.
            try {
                warmupDialog.show()
            } catch (e: WindowManager.BadTokenException) {
                CrashReportHelper.catchException(e, 109749)
            }
        } else {
            // Read once when the dialog is built, so both the message and the branch taken by the
            // negative button use this value.
            val hasCached = LessonCacheManager.getExamLessonChance(this)
            if (mInterruptDialog == null) {
                mInterruptDialog = MaterialDialog.Builder(this)
                        .content(if (hasCached) "退出后，下次测试需要从头开始，离权威报告又远了一步哦！" else "一口气做完结果更准确哦~确定要用掉仅有的1次退出机会吗？")
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .positiveText("继续测试")
                        .negativeText("残忍退出")
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                if (mLessonExamEntity.curLesson != null && layout_warmup_ending.visibility != View.VISIBLE) {
                                    // 如果正在做题
                                    mProcessSuspend = false
                                    EventBus.getDefault().post(LessonSuspendEvent(false))
                                    if (needCountDown()) {
                                        CountDownHelper.get().resume()
                                    }
                                }
                            }
                        })
                        .onNegative(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                if (hasCached) {
                                    LessonCacheManager.removeExamLesson(this@LessonExamActivity)
                                    LessonCacheManager.removeExamLessonChance(this@LessonExamActivity)
                                    // Only this path leaves the exam open after quitting;
                                    // onActivityResult resumes or finishes depending on how the
                                    // questionnaire page returns.
                                    WebViewActivity.startActivityForResult(this@LessonExamActivity, Constant.StaticHtml.EXAM_QUESTIONNAIRE.appendToken(), 100)
                                } else {
                                    finish()
                                    LessonCacheManager.saveExamLessonChance(this@LessonExamActivity)
                                }
                            }
                        })
                        .build()
            }
            try {
                mInterruptDialog?.show()
            } catch (e: WindowManager.BadTokenException) {
                CrashReportHelper.catchException(e, 109749)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the questionnaire: RESULT_OK resumes the paused exam, RESULT_CANCELED finishes it,
        // and other codes leave it paused.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                if (needCountDown()) {
                    CountDownHelper.get().resume()
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * Any background change drops pending handler work. Going to background opens the interrupt
     * dialog unless the exam is already paused or a part is downloading, and returning to
     * foreground changes nothing else.
     */
    override fun onBackgroundStateChanged(isBackground: Boolean) {
        Logan.w("onBackgroundStateChanged",1)
        mHandler.removeCallbacksAndMessages(null)
        if (isBackground && !mProcessSuspend && !mIsDownloading) {
            showInterruptDialog()
        }
    }

    /**
     * pb_lesson takes its total and position from the entity. currIndex is the position of the
     * first answered question whose level differs from the current one, or the answer count if
     * none differ. Example: done levels [1,1,2] with current level 1 give 2, shown as 3 in the
     * debug toast.
     */
    override fun onPageStart() {
        // 第几题
        pb_lesson.max = mLessonExamEntity.getLessonTotal()
        pb_lesson.progress = mLessonExamEntity.getCurProgress()
        var currIndex = mLessonExamEntity.doneLessons.size
        val index = mLessonExamEntity.doneLessons.indexOfFirst { it.level != mLessonExamEntity.curLesson!!.level }
        if (index != -1) {
            currIndex = index
        }

        if (AppUtils.isAppDebug()) {
            ToastUtil.toast(this, "Level:" + mLessonExamEntity.curLesson!!.level + "  index:" + (currIndex + 1) + "  Part:" + mLessonExamEntity.partId)
        }
    }

    /**
     * Called when a page finishes. It records curLesson in the entity and stops the countdown,
     * then picks one of three cases from curLesson.id against the warmup size: next warmup
     * question, warmup ending, or the entity's next formal question.
     */
    override fun onPageNext(isUserAction: Boolean?) {

        Logan.w("onPageNext size = ${mLessonExamEntity.doneLessons.size}  ${mLessonExamEntity.toString()}",1)

        // A null current question is reported with the entity's state; execution then reaches
        // curLesson!!, which throws in that case.
        if (mLessonExamEntity.curLesson == null) {
            JLog.d("WQF1", "size = " + mLessonExamEntity.doneLessons.size + " " + mLessonExamEntity.toString())
            val s = "size = " + mLessonExamEntity.doneLessons.size + " " + mLessonExamEntity.toString()
            CrashReportHelper.catchException(NullPointerException(s), 113344)
        }
        JLog.w("WQF1", "size = " + mLessonExamEntity.doneLessons.size + " " + mLessonExamEntity.toString())
        mLessonExamEntity.finish(mLessonExamEntity.curLesson!!)
        JLog.d("QQQ score = " + mLessonExamEntity.curLesson?.score + "  level = " + mLessonExamEntity.curLesson?.level + "  index = " + mLessonExamEntity.curLesson?.id)
        resetCountDownProgress()
        if (needCountDown()) {
            CountDownHelper.get().stop()
        }
        // Example with 3 warmup questions: id 0 moves to warmup[1], id 1 moves to warmup[2], and
        // id 2 equals size - 1, so the ending branch runs. Each step is saved to the cache.
        if (mLessonExamEntity.curLesson!!.id < mLessonExamEntity.warmup.size - 1) {
            // 还在热身阶段
            mLessonExamEntity.curLesson = mLessonExamEntity.warmup[mLessonExamEntity.curLesson!!.id + 1]
            mLessonFragment = parseExamLesson(mLessonExamEntity)
            supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commitAllowingStateLoss()
            LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)

        } else if (mLessonExamEntity.curLesson!!.id == mLessonExamEntity.warmup.size - 1) {
            // 热身结束
            Logan.w("onPageNext 热身结束",1)
            // At the warmup ending, the first formal question is preselected and the ending
            // overlay with btn_start is shown. Part 1 starts at level1. Part 3 maps resultLevel
            // 0–4 to level1 through level5; any other value leaves curLesson at the last warmup
            // question.
            if (mLessonExamEntity.partId == 1) {
                Logan.w("onPageNext 开始测评part1",1)
                mLessonExamEntity.curLesson = mLessonExamEntity.level1[0]

                btn_start.text = "开始测试"
                layout_warmup_part1.visibility = View.VISIBLE
                layout_warmup_part3.visibility = View.GONE
            } else if (mLessonExamEntity.partId == 3) {
                Logan.w("onPageNext 开始测评part3",1)
                when (mLessonExamEntity.resultLevel) {
                    0 -> mLessonExamEntity.curLesson = mLessonExamEntity.level1[0]
                    1 -> mLessonExamEntity.curLesson = mLessonExamEntity.level2[0]
                    2 -> mLessonExamEntity.curLesson = mLessonExamEntity.level3[0]
                    3 -> mLessonExamEntity.curLesson = mLessonExamEntity.level4[0]
                    4 -> mLessonExamEntity.curLesson = mLessonExamEntity.level5[0]
                }
                btn_start.text = "开始口语测试"
                layout_warmup_part1.visibility = View.GONE
                layout_warmup_part3.visibility = View.VISIBLE
            }
            layout_warmup_ending.visibility = View.VISIBLE
            LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)
        } else {
            // next() picks the following formal question, with root_layout passed along. A null
            // result ends the part: a finished exam is submitted, and otherwise the state is saved
            // and the part-1 or part-2 ending screen with its continue button appears.
            mLessonExamEntity.curLesson = mLessonExamEntity.next(root_layout)
            if (mLessonExamEntity.curLesson == null) {
                if (mLessonExamEntity.finishExam) {
                    // 正式环节结束
                    submitExamResult()
                } else {
                    // 当前环节结束
                    LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)
                    supportFragmentManager.popBackStack()
                    if (mLessonExamEntity.partId == 1) {
                        layout_part1_ending.visibility = View.VISIBLE
                    } else if (mLessonExamEntity.partId == 2) {
                        layout_part2_ending.visibility = View.VISIBLE
                    }

                }
            } else {
                mLessonFragment = parseExamLesson(mLessonExamEntity)
                supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commitAllowingStateLoss()
                LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)
            }
        }
    }

    /**
     * The handler receives this activity and deals with the submit outcome.
     */
    private fun submitExamResult() {
        mLessonExamEntity.submit(SubmitExamResultHandler(this@LessonExamActivity))
    }

    override fun onPagePre() {

    }

    /**
     * The default of 3 shows 3, 2, 1 and then GO before the page loads.
     */
    fun startCountDown(countDownNo: Int = 3) {
        layout_countdowm.visibility = View.VISIBLE
        zoomIn(countDownNo)
    }

    /**
     * Fades the number in over 500 ms and then hands off to zoomOut. Together they count down
     * recursively: with 3, four rounds (3, 2, 1, GO) take about four seconds.
     */
    private fun zoomIn(countDownNo: Int) {
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .repeat(0)
                .interpolate(DecelerateInterpolator())
                .onStart {
                    if (tv_num.visibility != View.VISIBLE) {
                        tv_num.visibility = View.VISIBLE
                    }
                    // A value of 0 shows GO; negative values never reach here because zoomOut
                    // stops the recursion first.
                    if (countDownNo > 0) {
                        tv_num.text = countDownNo.toString()
                    } else if (countDownNo == 0) {
                        tv_num.text = "GO"
                    }
                }
                .onEnd {
                    zoomOut(countDownNo)
                }
                .playOn(tv_num)
    }

    private fun zoomOut(countDownNo: Int) {
        YoYo.with(Techniques.ZoomOut)
                .duration(500)
                .repeat(0)
                .onEnd {
                    // After GO (0), the next value would be -1, so the page for curLesson is
                    // loaded instead of another round.
                    if (countDownNo - 1 >= 0) {
                        zoomIn(countDownNo - 1)
                    } else {
                        // The animation end can fire after the activity has gone, so the page is
                        // loaded only while it is still in the stack; commitAllowingStateLoss
                        // allows a commit after state has been saved.
                        if (ActivityUtils.isActivityExistsInStack(this)) {
                            hideAllWidgets()
                            mLessonFragment = parseExamLesson(mLessonExamEntity)
                            supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commitAllowingStateLoss()
                        }
                    }
                }.playOn(tv_num)
    }

    /**
     * Marks a download in progress so that a background switch does not open the interrupt dialog
     * over the download dialog.
     */
    private fun download(partId: Int, levelId: Int) {
        mIsDownloading = true
        DownloadDialogFragment.newInstance(partId = partId, levelId = levelId, downloadDialogListener = object : DownloadDialogFragment.ExamDownloadListener {
            override fun onSuccess(result: LessonExam) {
                // Previous answers are kept oldest first: earlier parts' answers, then this
                // part's, become the new entity's lastDoneLessons, so they accumulate across
                // parts.
                val lastDone = ArrayList<LessonPagePacket>()
                lastDone.addAll(mLessonExamEntity.lastDoneLessons)
                lastDone.addAll(mLessonExamEntity.doneLessons)
                // 保存此次结果继续测试
                mLessonExamEntity = formatExamLesson(lesson = result, partId = partId, levelId = levelId)
                mLessonExamEntity.lastDoneLessons = lastDone
                // The old cached exam is removed and the freshly built one saved, so a restart
                // resumes in the new part.
                LessonCacheManager.removeExamLesson(this@LessonExamActivity)
                LessonCacheManager.saveExamLesson(this@LessonExamActivity, mLessonExamEntity)
                if (partId == 2) {
                    startPart2()
                } else if (partId == 3) {
                    // 口语麦克风测试
                    startTestMic1()
                }
                mIsDownloading = false
            }

            // A failure only clears the flag; the current screen stays and the continue button can
            // be tapped again.
            override fun onFail(e: Exception) {
                mIsDownloading = false
            }

            // Cancelling the download ends the exam.
            override fun onCancel() {
                mIsDownloading = false
                finish()
            }

        }).show(supportFragmentManager, "Download")

    }

    /**
     * Hands Logan the current time formatted as yyyy-MM-dd-HH-mm-ss together with a
     * RealSendLogRunnable; it is called at start and again in finish.
     */
    fun uploadLog() {
        Logan.s(arrayOf(SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date(System.currentTimeMillis()))),
                RealSendLogRunnable())
    }

    /**
     * Always true in this class; every countdown pause, resume, stop and progress-bar setup checks
     * it first.
     */
    open fun needCountDown(): Boolean {
        return true
    }

    /**
     * After super.finish, speech, countdown and player resources are released, the background
     * listener is removed, and pending handler work is dropped, so delayed callbacks do not run on
     * a finished screen.
     */
    override fun finish() {
        super.finish()
        uploadLog()
        SingEngineManager.get().cancel()
        CountDownHelper.get().release()
        Player.getInstance().releasePlayer()
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Unregisters again for destroy paths that do not go through finish().
     */
    override fun onDestroy() {
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        super.onDestroy()
    }
}
