/*
 * Runs one lesson as a sequence of page fragments, shown one at a time in the container view.
 * Progress is cached through LessonCacheManager and results are reported to the server when the
 * last page is done. The page fragments call back through ILessonBridge: onPageStart, onPageNext,
 * onPagePre, onCountDown and onUpdateExtroInfo. These callbacks update the progress bars, the coin
 * counter and the saved progress. Each page runs under one of two timers: CountDownHelper when the
 * theme type is 2, otherwise a local two-minute limit timer that marks study time as timed out. A
 * pause overlay, a collapsible bottom sheet for the article text, and screenshot-driven feedback
 * share the mProcessSuspend flag and the current fragment.
 */
package com.telrilio.english.module.lesson

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.ScreenShotDetection
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CourseSummary
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.Statement
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.lesson.question.sound.StatementFragment
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.module.study.PaintingActivity
import com.telrilio.english.module.study.StandardCourseBackActivity
import com.telrilio.english.module.user.bean.ProgressInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.bean.FeedbackEntity
import com.telrilio.english.module.word.bean.StatementFeedbackParam
import com.telrilio.english.music.PlayManager
import com.telrilio.english.player.Player
import com.telrilio.english.utils.AppBackgroundMonitor
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.StudyStatisticsHelper
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.LockableBottomSheetBehavior
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.changeBackgroundColorRes
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_lesson_normal.*

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder

import org.greenrobot.eventbus.EventBus

import java.io.File

/**
 * Launches the lesson by putting the LessonCategory into the "lesson_entity" extra, which onCreate
 * reads back with getParcelableExtra under the same key.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
class NormalLessonActivity : BaseActivity(), ILessonBridge, AppBackgroundMonitor.BackgroundListener {

    companion object {
        fun start(context: Context, lessonCategory: LessonCategory) {
            val intent = Intent(context, NormalLessonActivity::class.java)
            intent.putExtra("lesson_entity", lessonCategory)
            context.startActivity(intent)
        }
    }

    /**
     * Intro overlay that points at the pause button; it is built in onCreate only when a cached
     * lesson is found.
     */
    private var materialIntroView: MaterialIntroView? = null
    /**
     * Fragment for the current page, replaced on every page change. Its mLessonPagePacket type
     * decides how feedback and the top-right counter behave.
     */
    lateinit var mLessonFragment: BaseLessonFragment
    /**
     * Lesson state: pages, current index, coins and combo. Set in onCreate only when a cached
     * lesson exists, so every method that reads it needs that branch to have run.
     */
    lateinit var mLessonEntity: LessonEntity
    lateinit var mCourseInfo: CourseInfo
    /**
     * Only assigned inside the cached-lesson branch of onCreate, which is why onDestroy checks
     * isInitialized before unregistering.
     */
    private lateinit var screenShotDetection: ScreenShotDetection
    lateinit var lessonCategory: LessonCategory
    /**
     * True while the pause overlay is up; it stops a background switch from posting a second
     * suspend event.
     */
    var mProcessSuspend: Boolean = false
    /**
     * Set when the two-minute limit timer expires, so the next onPageStart uploads statistics
     * whatever the page index.
     */
    var mIsTimeout: Boolean = false

    // 展开时收起，收起时展开
    private fun changeBottomSheetLayoutState() {
        // Toggle only acts in the EXPANDED or COLLAPSED state; while dragging or settling a tap on
        // the title does nothing. The mask is made visible before expanding so the alpha fade in
        // onSlide can be seen.
        val behavior = (bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            layout_bottomSheet_mask.changeVisible(true)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Reassigning the same layoutParams after changing the state asks the sheet to lay itself out
     * again.
     */
    fun changeBottomSheetLayoutState(isOpen: Boolean) {
        val params = bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<View>
        if (isOpen) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        bottomSheetLayout.layoutParams = params
    }

    fun changeBottomSheetLayoutVisible(isShow: Boolean) {
        bottomSheetLayout.changeVisible(isShow)
    }

    /**
     * Locks or unlocks both tapping the title and swiping. The cast requires the sheet's layout to
     * use LockableBottomSheetBehavior, not the plain BottomSheetBehavior.
     */
    fun changeBottomSheetEnable(isEnable: Boolean) {
        bottomSheetLayout.isEnabled = isEnable
        layout_reading_statement_title.isEnabled = isEnable
        val params = bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        (params.behavior as LockableBottomSheetBehavior<View>).setSwipeEnabled(isEnable)
        bottomSheetLayout.layoutParams = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Background music is paused before the lesson starts so it does not play over lesson
        // audio.
        PlayManager.getInstance(this).pause(true)
        // 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Unregistered in finish() and onDestroy().
        MyApp.getInstance().mBackgroundMonitor.registerBackgroundListener(this)
        setContentView(R.layout.activity_lesson_normal)
        // Must run before needCountDown or any cache lookup, since both go through lessonCategory.
        lessonCategory = intent.getParcelableExtra<LessonCategory>("lesson_entity")
        layout_reading_statement_title.changeBackgroundColorRes(R.color.bg_reading_statement_title)
        // BottomSheet初始化
        val bottomSheetLayout: LinearLayout = findViewById(R.id.bottomSheetLayout)
        val params = bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior: BottomSheetBehavior<*> = params.behavior as BottomSheetBehavior<*>
        // Sheet height is 80% of the screen height, truncated; for example a 2340 px display gives
        // 1872 px.
        params.height = (DisplayUtil.getDisplayInfo(this).height * .8).toInt()
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {
                // BottomSheetBehavior reports offsets from -1 to 1, and negative values mean
                // moving toward hidden. Only 0..1 is used, so at 0.5 the mask alpha is 0.5 and the
                // arrow turns 90 degrees.
                if (p1 in 0.0..1.0) {
                    findViewById<View>(R.id.layout_bottomSheet_mask).alpha = p1
                    iv_reading_statement_arrow.rotation = 180 * p1

                    // Blends the title background from its collapsed color (offset 0) to the
                    // lesson background color (offset 1), in step with the drag.
                    val backgroundColor = ArgbEvaluatorHolder.eval(p1, ContextCompat.getColor(this@NormalLessonActivity, R.color.bg_reading_statement_title), ContextCompat.getColor(this@NormalLessonActivity, R.color.bg_lesson))

                    ViewCompat.setBackground(layout_reading_statement_title, ColorDrawable(backgroundColor))
                }
            }

            override fun onStateChanged(p0: View, p1: Int) {
                when (p1) {
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        JLog.e("BottomSheetBehavior", "STATE_HALF_EXPANDED")
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        JLog.e("BottomSheetBehavior", "STATE_DRAGGING")
                        findViewById<View>(R.id.layout_bottomSheet_mask).changeVisible(true)
                    }
                    // Once settled, the fixed color resources are set again so the title does not
                    // keep a slightly off color left by the last slide frame.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        JLog.e("BottomSheetBehavior", "STATE_EXPANDED")
                        layout_reading_statement_title.changeBackgroundColorRes(R.color.bg_lesson)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<View>(R.id.layout_bottomSheet_mask).changeVisible(false)
                        iv_reading_statement_arrow.rotation = 0F
                        JLog.e("BottomSheetBehavior", "STATE_COLLAPSED")
                        layout_reading_statement_title.changeBackgroundColorRes(R.color.bg_reading_statement_title)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        JLog.e("BottomSheetBehavior", "STATE_HIDDEN")
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        JLog.e("BottomSheetBehavior", "STATE_SETTLING")
                    }
                }
            }
        })

        layout_reading_statement_title.setOnClickListener {
            changeBottomSheetLayoutState()
        }
        bottomSheetLayout.layoutParams = params

        // Everything below runs only when a cached lesson exists; if it does not, the layout stays
        // empty and the lateinit lesson fields are never set.
        LessonCacheManager.getLastLearnLesson(lessonCategory)?.let { it ->
            mLessonEntity = it
            mCourseInfo = lessonCategory.courseInfo
            resetCountDownProgress()
            // The page bar stays empty until the first onPageStart sets its max to the page count.
            pb_lesson.max = 0
            pb_lesson.progress = 0
            materialIntroView = MaterialIntroView.Builder(this)
                    .enableDotAnimation(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.MINIMUM)
                    .setDelayMillis(200)
                    .setImageViewIcon(R.drawable.ic_intro_feedback)
                    .enableFadeAnimation(true)
                    .performClick(true)
                    .dismissOnTouch(true)
                    .setInfoText("这里有报错按钮，\n暂停时可以提交问题中的错误哦！")
                    .setTarget(iv_pause)
                    .setFocusType(Focus.MINIMUM)
                    .setShape(ShapeType.CIRCLE)
                    .setUsageId("key_intro_feedback") //THIS SHOULD BE UNIQUE ID
                    .show()
            // The speech engine is initialized before the first fragment is created, because
            // statement pages may use it.
            SingEngineManager.get().init(this)
            btn_close_screenshot_remind.setOnClickListener(ScreenshotRemindListener(this))
            // Resumes at the cached page index rather than at page zero.
            mLessonFragment = parseNormalLesson(mLessonEntity.curPage(), mLessonEntity)
            supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commit()

            // Screenshots taken during the lesson are routed to ScreenShotFeedbackListener, which
            // can lead into gotoFeedback with the image path.
            screenShotDetection = ScreenShotDetection(this)
            screenShotDetection.screenShotListener = ScreenShotFeedbackListener(this)
            screenShotDetection.register(this)
        }
    }

    /**
     * Chooses the timer mode used across pause, resume and page changes: theme type 2 uses
     * CountDownHelper, and any other type or a missing themeInfo uses mLimitCountDownTimer.
     */
    fun needCountDown(): Boolean {
        mLessonEntity.category.themeInfo?.let {
            return it.type == 2
        }
        return false
    }

    /**
     * Null when the category has no topicInfo; it is passed as is to both feedback activities.
     */
    val currentTopicId: Long?
        get() = mLessonEntity.category.topicInfo?.id

    /**
     * Back does not leave the lesson. It opens the pause overlay, where tv_exit saves and
     * finishes.
     */
    override fun onBackPressed() {
        showInterruptDialog()
    }


    /**
     * Handles the buttons of the pause overlay and the top bar by view id; unknown or null views
     * are ignored.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_exit -> {
                //退出当前课件
                saveProgress()
                finish()
            }
            // Resuming undoes showInterruptDialog. In limit mode the timer starts again from the
            // full two minutes, because CountDownTimer does not keep its remaining time after
            // cancel.
            R.id.tv_resume -> { //继续
                layout_interrupt.visibility = View.GONE
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                if (needCountDown()) {
                    CountDownHelper.get().resume()
                } else {
                    mIsTimeout = false
                    mLimitCountDownTimer.start()
                }
                StudyStatisticsHelper.start(this, mCourseInfo.series_id)
            }
            R.id.iv_pause -> {// 点击暂停按钮
                // The double-click guard keeps a fast second tap from running the pause logic
                // twice.
                if (!ButtonUtils.isFastDoubleClick(R.id.iv_pause)) {
                    showInterruptDialog()
                }
            }
            R.id.tv_original -> { // 查看文章
                if (!ButtonUtils.isFastDoubleClick(R.id.tv_original)) {
                    (mLessonFragment as? StatementFragment)?.let {
                        it.showOriginDialog()
                    }
                }
            }
            R.id.tv_restart -> { // 重做本题目
                MaterialDialog.Builder(this).title("确认重做本课题目么？")
                        .content("重做将不会保存和计算本课已做题目的数据，数据包括：学习成果与获得爱秀学币。")
                        .positiveText("确认重做").negativeText("容我三思")
                        .onPositive { dialog, which ->
                            layout_interrupt.visibility = View.GONE
                            mProcessSuspend = false
                            // Restarting also clears the pause flag, but the countdown is reset
                            // inside restartLesson rather than resumed.
                            restartLesson()
                        }
                        .show()
            }
            R.id.tv_feedback -> { //报错
                // Nothing happens if curIndex is outside the page list, for example -1 after the
                // lesson is completed.
                getCurrentLessonPagePacket()?.let {
                    gotoFeedback(null, it)
                }
            }
        }
    }

    internal var screenshotRemindDialog: MaterialDialog? = null

    /**
     * Builds the feedback request for the current page. On type 100 pages the feedback targets the
     * sentence at the StatementFragment's current index, as kind 3. It is sent only when the
     * statements list is non-empty, the fragment is a StatementFragment and the index is in range.
     * Other pages send kind 2 with the question id, which may be null. With a screenshot path the
     * user goes to PaintingActivity to mark up the image; otherwise straight to
     * StandardCourseBackActivity.
     */
    internal fun gotoFeedback(screenShotPath: String?, lessonPagePacket: LessonPagePacket) {
        var feedbackParam: FeedbackEntity? = null
        when (lessonPagePacket?.type) {
            100 -> { // 文章页面 定位到报错第几句
                lessonPagePacket?.statements?.let {
                    var currentStatement: Statement? = null
                    if (it.isNotEmpty() && mLessonFragment is StatementFragment) {
                        currentStatement = it.getOrNull((mLessonFragment as StatementFragment).currentStatementIndex)
                    }
                    currentStatement?.let {
                        feedbackParam = FeedbackEntity(3)
                        feedbackParam?.statementParam = (StatementFeedbackParam(it.id, it.part, it.text, lessonPagePacket.lessonPart))
                        if (!screenShotPath.isNullOrEmpty()) {
                            PaintingActivity.start(this, screenShotPath!!, feedbackParam, currentTopicId)
                        } else {
                            StandardCourseBackActivity.start(this, feedbackParam, screenShotPath, currentTopicId)
                        }
                    }
                }
            }
            else -> {
                var currentQuestionId = lessonPagePacket?.question?.id
                JLog.e("StandardCourseBackActivity", "questionId:$currentQuestionId")
                feedbackParam = FeedbackEntity(2, currentQuestionId)
                if (!screenShotPath.isNullOrEmpty()) {
                    PaintingActivity.start(this, screenShotPath!!, feedbackParam, currentTopicId)
                } else {
                    StandardCourseBackActivity.start(this, feedbackParam, screenShotPath, currentTopicId)
                }
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
    }


    /**
     * Both values are cast to Int for the bar. The bar shows the remaining share, so 30000 of
     * 60000 ms fills half of it.
     */
    override fun onCountDown(remainMillis: Long, totalMillis: Long) {
        pb_countdown.max = totalMillis.toInt()
        pb_countdown.progress = remainMillis.toInt()
    }

    /**
     * Pausing shows the overlay, tells listeners through LessonSuspendEvent, freezes whichever
     * timer is in use and stops the study-time statistics. tv_resume reverses each step.
     */
    fun showInterruptDialog() {
        layout_interrupt.visibility = View.VISIBLE
        mProcessSuspend = true
        EventBus.getDefault().post(LessonSuspendEvent(true))
        if (needCountDown()) {
            CountDownHelper.get().pause()
        } else {
            mLimitCountDownTimer.cancel()
        }
        StudyStatisticsHelper.stop(this, mCourseInfo.series_id, mCourseInfo
                .id)
    }

    /**
     * Going to the background pauses the lesson once; a later background event while already
     * paused is ignored.
     */
    override fun onBackgroundStateChanged(isBackground: Boolean) {
        JLog.d("onBackgroundStateChanged $isBackground")
        if (isBackground && !mProcessSuspend) {
            showInterruptDialog()
        }
    }

    /**
     * Only handles the SNACKBAR_DISMISS message; onDestroy clears pending messages so no animation
     * runs on a destroyed activity.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == SNACKBAR_DISMISS) {
                dismissSnackbar()
            }
        }
    }

    /**
     * Message code that mHandler matches to start the snack bar dismiss animation.
     */
    internal val SNACKBAR_DISMISS = 1231

    private fun dismissSnackbar() {
        // First the snack bar slides down by its own height, then the screenshot layout moves left
        // by 83 dp. playSequentially runs the two steps in that order.
        val layoutMove = ObjectAnimator.ofFloat(layout_screenShot, "translationX", 0f, -DisplayUtil.dip2px(this, 83f).toFloat())
        val top = resources.getDimension(R.dimen.screenshot_snack_height)
        val layoutShow = ObjectAnimator.ofFloat(layout_snack_bar, "translationY", 0f, top)
        AnimatorSet().apply {
            playSequentially(layoutShow, layoutMove)
            start()
        }
    }


    /**
     * Fetches the user's progress list and stores each entry under a CourseInfo built from its
     * course id. Entries without a course id are skipped, and API errors are ignored.
     */
    private fun updateStudyProgress() {
        UserModel.userApi.getUserProfile("UserProgressList")
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onApiError(apiException: APiException?) {
                    }

                    override fun onSuccess(result: UserEntity?) {
                        result?.let {
                            it.userProgressList?.let {
                                it.forEach { entity ->
                                    entity.userProgressInfo?.course_id?.let {
                                        UserManager.saveCurrentProgress(this@NormalLessonActivity, CourseInfo(it, ""), entity.userProgressInfo)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Only the feedback status is sent, 0 when the user info has none. The request is dropped on
     * destroy, and the subscriber receives the user entity and a progress dialog.
     */
    internal fun modifyFeedBack(userEntity: UserEntity) {
        UserModel.userApi.modifyUserProfile(null, null, null, null, null, null, null, userEntity.userInfo?.feedbackStatus ?: 0)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(ModifyFeedBackSubscriber(this, userEntity, getProgressDialog(false)))
    }

    override fun onDestroy() {
        super.onDestroy()
        screenshotRemindDialog?.dismiss()
        mHandler.removeCallbacksAndMessages(null)
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        mLimitCountDownTimer.cancel()
        // The field is lateinit and is only set when a cached lesson was found.
        if (::screenShotDetection.isInitialized) {
            screenShotDetection.unRegister(this)
        }
    }


    /**
     * Order matters: the entity is reset first so the saved cache holds the restarted state. The
     * countdown is stopped and its bar refilled before the first page fragment is built again.
     */
    private fun restartLesson() {
        mLessonEntity.restart(this)// 重置进度
        saveProgress()
        CountDownHelper.get().stop()
        resetCountDownProgress()
        mLessonFragment = parseNormalLesson(mLessonEntity.curPage(), mLessonEntity)
        supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commit()
    }

    /**
     * Writes the whole lesson entity, including curIndex, to the cache under this category;
     * onCreate reads it back through getLastLearnLesson.
     */
    fun saveProgress() {
        LessonCacheManager.saveLastLesson(lessonCategory, mLessonEntity)
    }

    fun getResourceFile(fileName: String?): File {
        return lessonCategory.getResourceFile(fileName)
    }

    // 有文章且需要显示时展示底部原文面板，并为其标题留出底部间距
    fun changeShowPassageVisible(isShow: Boolean, statement: Statement?) {
        val article = statement?.article
        tv_article.text = article
        val isVisible = !article.isNullOrEmpty() && isShow
        bottomSheetLayout.switchVisible(isVisible)
        val params = container.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin keeps the page content above the collapsed title strip of the sheet;
        // when the sheet is hidden the margin goes back to 0.
        params.bottomMargin = if (isVisible) resources.getDimension(R.dimen.height_reading_statement_title).toInt() else 0
        container.layoutParams = params
    }

    /**
     * In countdown mode the bar is set to 1 of 1, so it shows full until the first onCountDown
     * sets real values.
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

    /**
     * Cleanup here runs as soon as finish is called, before onDestroy, so audio, the speech engine
     * and statistics stop right away.
     */
    override fun finish() {
        super.finish()
        SingEngineManager.get().cancel()
        CountDownHelper.get().release()
        Player.getInstance().releasePlayer()
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
        StudyStatisticsHelper.stop(this, mCourseInfo.series_id, mCourseInfo
                .id)
        mLimitCountDownTimer.cancel()
    }

    /**
     * Called by each page fragment when it starts. tv_original doubles as the "view original"
     * button on type 100 pages and as a coin counter on others, where it is made unclickable.
     */
    override fun onPageStart() {
        var tvError = findViewById<TextView>(R.id.tv_original)
        if (mLessonFragment.mLessonPagePacket.type == 100) {
            tv_original.text = "查看原文"
            tvError.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tvError.setTextColor(Color.WHITE)
            tvError.isClickable = true
        } else {
            tvError.setTextColor(Color.parseColor("#FFE5B4"))
            tvError.text = mLessonEntity.totalCoins.toString()
            tvError.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_coin), null, null, null)
            tvError.isClickable = false
        }
        // Progress is 1-based; with 10 pages and curIndex 2 the bar shows 3 of 10.
        pb_lesson.max = mLessonEntity.lessonPagePackets.size
        pb_lesson.progress = mLessonEntity.curIndex + 1

        // In limit mode each page gets a fresh two-minute window; CountDownHelper pages are driven
        // by the fragment through onCountDown instead.
        if (!needCountDown()) {
            mLimitCountDownTimer.start()
        }
        // Statistics are uploaded on pages 0, 3, 6 and so on, or on any page reached after the
        // limit timer expired.
        if (mLessonEntity.curIndex % 3 == 0 || mIsTimeout) {
            StudyStatisticsHelper.upload(this, mCourseInfo.series_id, mCourseInfo.id)
        }
        mIsTimeout = false
    }

    /**
     * Two-minute window (120000 ms) ticking each second. When it runs out, the study time is
     * stopped and mIsTimeout is set, so the next page start uploads and the timer restarts.
     */
    private val mLimitCountDownTimer = object : CountDownTimer(60 * 2 * 1000L, 1000L) {
        override fun onFinish() {
            mIsTimeout = true
            StudyStatisticsHelper.stop(this@NormalLessonActivity, mCourseInfo.series_id, mCourseInfo
                    .id)
        }

        override fun onTick(p0: Long) {
            JLog.d("mLimitCountDownTimer ${p0 / 1000}")
        }

    }

    /**
     * Null arguments leave the stored values unchanged. On pages other than type 100 the coin
     * total is shown at once; on type 100 pages the entity is saved instead.
     */
    override fun onUpdateExtroInfo(totalCoins: Int, comboSucceed: Int?, canSeeOrigin: Boolean?) {
        canSeeOrigin?.let {
            mLessonEntity.canSeeOrigin = it
        }

        mLessonEntity.totalCoins = totalCoins
        if (mLessonFragment.mLessonPagePacket.type != 100) {
            tv_original.text = mLessonEntity.totalCoins.toString()
        } else {
            saveProgress()
        }
        comboSucceed?.let {
            mLessonEntity.comboSucceed = it
        }
    }

    /**
     * The countdown bar is reset even when there is no previous page; the timers are stopped only
     * when the page really changes.
     */
    override fun onPagePre() {
        resetCountDownProgress()
        if (mLessonEntity.hasPre()) {
            if (needCountDown()) {
                CountDownHelper.get().stop()
            } else {
                mLimitCountDownTimer.cancel()
            }
            mLessonFragment = parseNormalLesson(mLessonEntity.pre(), mLessonEntity)
            // commitAllowingStateLoss lets the page change go through even when it is called after
            // the activity state was saved.
            supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Returns null for an out-of-range index, including the -1 used to mark a finished lesson.
     */
    fun getCurrentLessonPagePacket(): LessonPagePacket? {
        return mLessonEntity.lessonPagePackets.getOrNull(mLessonEntity.curIndex)
    }

    override fun onPageNext(isUserAction: Boolean?) {
        // A wrong answer breaks the combo streak before the page changes.
        if (!mLessonFragment.mLessonPagePacket.isCorrect()) { // 判断题目是否正确
            mLessonEntity.comboSucceed = 0
        }
        resetCountDownProgress()
        if (needCountDown()) {
            CountDownHelper.get().stop()
        } else {
            mLimitCountDownTimer.cancel()
        }
        // On the last page the results are submitted. curIndex is then set to -1 and saved as the
        // finished marker, and ChangeCurrentTopicEvent carries the entity to listeners.
        if (mLessonEntity.hasNext()) {
            mLessonFragment = parseNormalLesson(mLessonEntity.next(), mLessonEntity)
            supportFragmentManager.beginTransaction().replace(R.id.container, mLessonFragment).commitAllowingStateLoss()
            saveProgress()
        } else { // 提交答题 显示总分
            submitCourseSummary()

            // 本节已完成
            mLessonEntity.curIndex = -1
            saveProgress()
            EventBus.getDefault().post(ChangeCurrentTopicEvent(mLessonEntity))
        }
    }

    /**
     * Builds the lesson result and sends it to the server with lessonFinish. The SummaryActivity
     * is opened only after the server replies; on failure the activity just finishes.
     */
    fun submitCourseSummary() {
        var totalSums = 0
        var totalStar = 0
        var totalTapCount = 0
        var totalToneCount = 0
        var readLines = 0
        var correctQuestion = 0
        mLessonEntity.lessonPagePackets.forEach {
            // Pages of types 6, 7 and 8 add their score only when correct if the theme type is 1,
            // and always otherwise. Type 100 pages add nothing to the score, and all other pages
            // always add theirs.
            if (it.type == 6 || it.type == 7 || it.type == 8) {
                var isSingleChoice = mLessonEntity.category.themeInfo?.type == 1
                if (isSingleChoice) {
                    if (it.isCorrect()) {
                        totalSums += it.score
                    }
                } else {
                    totalSums += it.score
                }
            } else if (it.type != 100) {
                totalSums += it.score
            }

            // Counters: type 100 pages add their record and voice taps, types 6-8 count as read
            // when the score is at least 75, and other pages count as correct only at exactly 100.
            if (it.type == 100) {
                totalTapCount += it.extroRecordTimes
                totalToneCount += it.extroVoiceTimes
            } else if (it.type == 6 || it.type == 7 || it.type == 8) {
                if (it.score >= 75) {
                    readLines++
                }
            } else {
                if (it.score == 100) {
                    correctQuestion++
                }
            }
        }
        // Integer average over the question count: scores of 100, 80 and 70 give 250 / 3 = 83.
        // With no questions the total is 0.
        var totlaQuestion = (mLessonEntity.voiceQuestions + mLessonEntity.otherQuestions)
        if (totlaQuestion > 0) {
            totalSums = totalSums / totlaQuestion
        } else {
            totalSums = 0
        }

        // 这里的星级是根据总分进行计算
        totalStar = if (totalSums in 0..74) { // 差
            0
        } else if (totalSums in 75..80) { // 良
            1
        } else if (totalSums in 81..88) { // 优
            2
        } else if (totalSums in 89..94) { // 超群
            3
        } else { // 无敌
            4
        }

        // Extra info sent as a JSON array string of title and number pairs. The first pair is -100
        // when the original was viewed, otherwise 0. The second is the sum of each page's coin.
        val extroList = JsonArray()
        val origObj = JsonObject()
        origObj.addProperty("title", "查看原文")
        origObj.addProperty("number", if (mLessonEntity.canSeeOrigin) -100 else 0)
        extroList.add(origObj)

        val coinObj = JsonObject()
        coinObj.addProperty("title", "学习获取")
        var totalCoins = 0
        mLessonEntity.lessonPagePackets.forEach {
            totalCoins += it.coin
        }
        coinObj.addProperty("number", totalCoins)
        extroList.add(coinObj)

        // Without topicInfo nothing is sent and the activity stays open.
        mLessonEntity.category.topicInfo?.let { topicInfo ->
            LessonModel.lessonFinish(topicInfo.id, totalStar, totalSums, extroList.toString(), mutableMapOf<String, Int>().apply {
                put("tapenum", totalTapCount)
                put("tonenum", totalToneCount)
                put("readrightnum", readLines)
                put("correctnum", correctQuestion)
                put("voicensent", mLessonEntity.statementSentences)
                put("readrightsent", mLessonEntity.voiceQuestions)
                put("correctsent", mLessonEntity.otherQuestions)
                put("series_id", mCourseInfo.series_id)
            })
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<CourseSummary>() {
                        override fun onSuccess(t: CourseSummary?) {
                            // The activity finishes before SummaryActivity starts, so the summary
                            // replaces it. It receives the current saved topic id, or 0 if there
                            // is no saved progress.
                            val isSuccess = t?.successInfo?.is_success?.toBoolean() ?: false
                            finish()
                            SummaryActivity.start(this@NormalLessonActivity, TopicType.parse(mLessonEntity.category.topicInfo?.topic_type).title, totalSums, totalStar, t, lessonCategory, UserManager.getCurrentProgress(this@NormalLessonActivity, lessonCategory.courseInfo)?.topic_id ?: 0)
                            if (isSuccess) {
                                val isNextLesson = t?.upgradeInfo?.is_upgrade?.toBoolean() ?: false
                                // Progress moves forward only when the server reports both success
                                // and an upgrade. The unlocked level, unit, part, theme and topic
                                // ids each default to 0 when missing.
                                if (isNextLesson) {
                                    UserManager.saveCurrentProgress(this@NormalLessonActivity, mCourseInfo, ProgressInfo(mCourseInfo.id, t?.unlocktopicInfo?.level_id ?: 0, t?.unlocktopicInfo?.unit_id ?: 0, t?.unlocktopicInfo?.part_id ?: 0,
                                            t?.unlocktopicInfo?.theme_id ?: 0, t?.unlocktopicInfo?.topic_id ?: 0, t?.upgradeInfo?.is_finish ?: 0))
                                }
                            }
                        }

                        override fun onFail(throwable: Throwable?) {
                            super.onFail(throwable)
                            finish()
                        }
                    })
        }
    }

}
