/*
 * Shows the result screen after a lesson: score, stars, a coin breakdown, a list of weak items
 * whose audio can be replayed, and buttons to retry, move on, share or take a level test. onCreate
 * reads the cached lesson for the passed LessonCategory plus the score, star count and
 * CourseSummary extras, and builds the difficult list and coin list from the lesson's page
 * packets. It also starts three network calls (exam results, user profile, course list) that
 * reveal parts of the layout when they return. Moving on goes through handlePass, which removes
 * the lesson's unpacked files and cache, then opens UpdateActivity or posts UnLockEvent. The
 * shared Player singleton plays the replay audio and is released in onPause once the screen is
 * finishing.
 */
package com.telrilio.english.module.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.FileUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.DifficultAdapter
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.event.FinishLessonEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.CoinAdapter
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.bean.CoinRecord
import com.telrilio.english.module.lesson.bean.CoinRecordType
import com.telrilio.english.module.lesson.bean.Course
import com.telrilio.english.module.lesson.bean.CourseSummary
import com.telrilio.english.module.lesson.bean.Difficult
import com.telrilio.english.module.lesson.bean.DifficultType
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.bean.TestResultList
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.getHalfYearBuyLessonUrl
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.OnChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_summary.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 课程结算结果
 */
class SummaryActivity : BaseActivity() {


    /**
     * Category passed as the "lesson_entity" extra; used to look up the cached lesson, resolve
     * audio files, delete the unpacked zip folder and read the level and topic info.
     */
    private lateinit var lessonCategory: LessonCategory

    /**
     * Measured height of layout_button_bottom, filled in by a post callback after layout. It is
     * both the initial downward offset that hides the bar and the start value of its slide-in
     * animation; it stays 0 until measured.
     */
    var layout_button_height = 0

    /**
     * The last learned lesson from LessonCacheManager. onCreate finishes and returns before any
     * view setup when none is cached, so all later code can rely on it being set.
     */
    private lateinit var mLessonEntity: LessonEntity

    /**
     * Null when the "data" extra is absent; the lesson then counts as not passed, and handlePass
     * sees no upgrade.
     */
    private var courseSummary: CourseSummary? = null

    /**
     * Number of stars to light: each child of layout_star whose index is below this is selected,
     * e.g. 2 with three children lights the first two.
     */
    private var starNum = 0

    /**
     * Lets the content draw under a transparent status bar; btn_close later gets a top margin
     * equal to the status bar height so it stays clear of it.
     */
    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)
        EventBus.getDefault().register(this)
        lessonCategory = intent.getParcelableExtra<LessonCategory>("lesson_entity")
        // getLongExtra falls back to 0 when the extra is missing, and the level-test check below
        // needs a value above 0.
        val latestTopicId = intent.getLongExtra("latestTopicId", 0)

        // finish() alone would not stop the rest of onCreate, so the return keeps the view code
        // below from touching an uninitialised mLessonEntity.
        val lastLearnLesson = LessonCacheManager.getLastLearnLesson(lessonCategory)
        if (lastLearnLesson != null) {
            mLessonEntity = lastLearnLesson
        } else {
            finish()
            return
        }

        // Both calls are asynchronous: the profile refresh stores the new coin count and posts
        // FinishLessonEvent, and the course check decides whether the half-year package panel
        // shows.
        updateUserInfo()
        checkHasHalfYearPackage()


        layout_help_score.addStatusBarView()

        btn_watch_study_plan.setOnClickListener {
            WebViewActivity.start(this, getHalfYearBuyLessonUrl())
        }
        toolbar_help_score.setOnClickListener {
            layout_help_score.switchVisible(false)
        }

        tv_info_score.setOnClickListener {
            layout_help_score.switchVisible(true)
        }


        val lessonPagePackets = mLessonEntity.lessonPagePackets
        val difficults = arrayListOf<Difficult>()

        // Packets with question type 6 scoring below 75 become one VOICE_REPEAT group holding at
        // most the first two. For example, scores 60, 80, 70, 50 leave 60, 70 and 50, of which
        // only 60 and 70 are kept.
        lessonPagePackets.filter { it.question?.type == 6 && it.score < 75 }.apply {
            if (isNotEmpty()) {
                if (size > 2) {
                    difficults.add(Difficult(DifficultType.VOICE_REPEAT, this.subList(0, 2)))
                } else {
                    difficults.add(Difficult(DifficultType.VOICE_REPEAT, this))
                }
            }
        }
        // Same rule for question type 7, grouped as VOICE_READ.
        lessonPagePackets.filter { it.question?.type == 7 && it.score < 75 }.apply {
            if (isNotEmpty()) {
                if (size > 2) {
                    difficults.add(Difficult(DifficultType.VOICE_READ, this.subList(0, 2)))
                } else {
                    difficults.add(Difficult(DifficultType.VOICE_READ, this))
                }
            }
        }

        // Choice questions count only when flagged needShowInSummary; types 2 and 1 share a single
        // CHOICE_AUDIO entry built without a sentence list, and type 3 adds CHOICE_BLANK.
        val type2Packets = lessonPagePackets.filter { it.question?.type == 2 && it.needShowInSummary }
        val type1Packets = lessonPagePackets.filter { it.question?.type == 1 && it.needShowInSummary }
        val type3Packets = lessonPagePackets.filter { it.question?.type == 3 && it.needShowInSummary }

        if (type2Packets.isNotEmpty() || type1Packets.isNotEmpty()) {
            difficults.add(Difficult(DifficultType.CHOICE_AUDIO))
        }
        if (type3Packets.isNotEmpty()) {
            difficults.add(Difficult(DifficultType.CHOICE_BLANK))
        }
        layout_difficult.switchVisible(difficults.isNotEmpty())

        courseSummary = intent.getParcelableExtra("data")
        starNum = intent.getIntExtra("startNum", 0)
        val score = intent.getIntExtra("score", 0)
        tv_score.text = score.toString()
        // A missing courseSummary or successInfo counts as a fail. The close button shows only on
        // a fail, while the confirm text and the background switch between the pass and retry
        // variants.
        val isSuccess = courseSummary?.successInfo?.let { it.is_success.toBoolean() } ?: false
        btn_close.changeVisible(!isSuccess)
        tv_description.text = getDescriptionByStar(starNum)
        if (isSuccess) {
            btn_confirm.text = "通关"
            spreadView.background = ContextCompat.getDrawable(this, R.drawable.bg_summary_pass)
        } else {
            btn_confirm.text = "再试一次"
            spreadView.background = ContextCompat.getDrawable(this, R.drawable.bg_summary_not_pass)
        }

        // canLevelTest lives on the subscriber so that onLoadFinish can read it after either
        // onSuccess or onError. It is true only when fewer than two test results exist, and a null
        // list counts as zero.
        LessonModel.getExamResult()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ResultTest>() {
                    var canLevelTest = false
                    override fun onSuccess(result: ResultTest) {
                        val testResultList: List<TestResultList>? = result.testResultList
                        canLevelTest = (testResultList?.size ?: 0) < 2
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        canLevelTest = false
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()

                        val type = ThemeType.parse(lessonCategory.themeInfo?.type)
                        // The level-test panel replaces the normal buttons only when all six
                        // conditions hold. For example, a passed LEARNING topic matching
                        // latestTopicId with score 96 and one earlier test result shows the panel,
                        // while the same run with score 94 gets the normal buttons.
                        val showLevelTest = type == ThemeType.LEARNING
                                && latestTopicId > 0
                                && latestTopicId == lessonCategory.topicInfo?.id
                                && isSuccess
                                && score>=95
                                && canLevelTest

                        if (showLevelTest) {
                            tv_current_study_level.text = "当前级别：" + "LV" + lessonCategory.levelInfo?.level
                            layout_level_test_topic_pass.switchVisible(true)
                            layout_button.switchVisible(false)
                        } else {
                            layout_level_test_topic_pass.switchVisible(false)
                            layout_button.switchVisible(true)
                            // Sharing is offered from a score of 85. A tap fetches share data for
                            // the course series and opens ShareScoreActivity with the score, the
                            // QR code URL and the avatar.
                            btn_share.switchVisible(score >= 85)
                            btn_share.setOnClickListener { _ ->
                                StudyModel.getShareData(3, mLessonEntity.category.courseInfo.series_id)
                                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                        .subscribe(object : BaseSubscriber<ResultShareData>() {
                                            override fun onSuccess(result: ResultShareData) {
                                                ShareScoreActivity.start(this@SummaryActivity, score.toInt(), result.userShareQrcodeInfo?.qrcode_url, result.userInfo?.avatar)
                                            }
                                        })
                            }

                        }
                    }
                })

        val adapter = CoinAdapter()
        list_coin.layoutManager = LinearLayoutManager(this)

        // Each packet's coins go into one of two buckets by page type, and the buckets become
        // separate rows in the coin list.
        var answerCoin = 0
        var recordCoin = 0
        mLessonEntity.lessonPagePackets.forEach {
            // 录音类型的页面单独统计
            if (it.type == 100) {
                recordCoin += it.coin
            } else {
                answerCoin += it.coin
            }
        }

        //看原文直接扣100金币
        val watchOriginalCoin = if (mLessonEntity.canSeeOrigin) -100 else 0
        // The total includes the penalty, e.g. 30 answer coins, 20 record coins and canSeeOrigin
        // set give 30 + 20 - 100 = -50.
        tv_total_coin.text = "共获得${answerCoin + recordCoin + watchOriginalCoin}秀币"

        // The three rows always appear in this order, and the penalty row is present even when it
        // is 0.
        adapter.setData(arrayListOf(CoinRecord(CoinRecordType.ANSWER_RIGHT.type, answerCoin),
                CoinRecord(CoinRecordType.RECORD.type, recordCoin),
                CoinRecord(CoinRecordType.WATCH_ORIGINAL_TEXT.type, watchOriginalCoin)
        ))

        list_coin.adapter = adapter

        val difficultAdapter = DifficultAdapter()

        difficultAdapter.onChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(parent: ViewGroup?, v: View, groupPosition: Int, childPosition: Int): Boolean {
                // Maps the tapped view to an audio type: 2 for the original voice, 1 for the
                // user's recording, 0 for anything else. For 0 the player is released, but no new
                // play list is set.
                val type = when (v.id) {
                    R.id.btn_origin_voice -> {
                        2
                    }
                    R.id.btn_your_voice -> {
                        1
                    }
                    else -> {
                        0
                    }

                }
                // The packet is found by childPosition inside the group's difficultSentenceList.
                // Groups built without a sentence list, such as the choice groups, do nothing on a
                // tap.
                difficultAdapter.getItem(groupPosition)?.let {
                    it.difficultSentenceList?.apply {
                        if (isNotEmpty()) {
                            val packet = get(childPosition)
                            // Releasing first stops any clip still playing before the new list is
                            // loaded.
                            Player.getInstance().releasePlayer()
                            when (type) {
                                1 -> {
                                    // A null recording path becomes an empty string before
                                    // Audio.fromFile.
                                    val recordPath = packet.voiceRecordPath ?: ""
                                    Player.getInstance().setPlayList(arrayListOf(Audio.fromFile(recordPath)))
                                }
                                2 -> {
                                    // Each audio_path entry is resolved through
                                    // lessonCategory.getResourceFile to the file in the unpacked
                                    // lesson folder.
                                    val audioPath = packet.question?.audio_path?.map {
                                        val file = lessonCategory.getResourceFile(it)
                                        Audio.fromFile(file)
                                    }
                                    Player.getInstance().setPlayList(audioPath)
                                }
                            }
                            // The adapter is told which row and audio type are playing so it can
                            // mark them; on completion the same row is kept and audioType goes
                            // back to 0.
                            difficultAdapter.currentGroupPosition = groupPosition
                            difficultAdapter.currentChildPosition = childPosition
                            difficultAdapter.audioType = type
                            difficultAdapter.notifyDataChanged()
                            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                                override fun onComplete() {
                                    difficultAdapter.currentGroupPosition = groupPosition
                                    difficultAdapter.currentChildPosition = childPosition
                                    difficultAdapter.audioType = 0
                                    difficultAdapter.notifyDataChanged()
                                }
                            })
                            Player.getInstance().play()
                        }
                    }
                }
                return false
            }
        })
        list_difficult.layoutManager = LinearLayoutManager(this)
        difficultAdapter.setData(difficults)
        list_difficult.adapter = difficultAdapter


        val layoutParams = btn_close.layoutParams as ViewGroup.MarginLayoutParams
        // Offsets the close button by the status bar height, because the layout draws full screen
        // under it.
        layoutParams.topMargin = DisplayUtil.getStatusBarHeight(this)
        btn_close.layoutParams = layoutParams

        // Runs the entry animations in order: when layout_star's layout animation ends,
        // layout_score bounces in for 700 ms. When that ends, the button bar slides from
        // layout_button_height to 0 and tv_description fades in, both over 300 ms.
        layout_star.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                YoYo.with(Techniques.BounceIn)
                        .withListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                ObjectAnimator.ofFloat(layout_button_bottom,
                                        "translationY", layout_button_height.toFloat(), 0f)
                                        .apply {
                                            duration = 300
                                            interpolator = AccelerateDecelerateInterpolator()
                                        }
                                        .start()
                                ObjectAnimator.ofFloat(tv_description, "alpha", 0f, 1f)
                                        .apply {
                                            duration = 300
                                            addListener(object : AnimatorListenerAdapter() {
                                                override fun onAnimationEnd(animation: Animator?) {
                                                    super.onAnimationEnd(animation)
                                                }
                                            })
                                        }.start()
                            }
                        })
                        .duration(700)
                        .playOn(layout_score)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // post runs after the first layout pass, so the height is real. Shifting the bar down by
        // its own height hides it until the slide-in animation.
        layout_button_bottom.post {
            layout_button_height = layout_button_bottom.height
            layout_button_bottom.translationY = layout_button_height.toFloat()
        }
        val childCount = layout_star.childCount
        for (i in 0 until childCount) {
            val childAt = layout_star.getChildAt(i)
            childAt.isSelected = i < starNum
        }
        val nextTopicInfo = courseSummary?.unlocktopicInfo
        // Close removes the unpacked lesson folder and the cache, as handlePass does, but posts no
        // event before finishing.
        btn_close.setOnClickListener {
            FileUtils.deleteDir(lessonCategory.getZipDocument())
            LessonCacheManager.clear(lessonCategory)
            finish()
        }
        // On a fail the lesson is parsed again for the same topic and restarted only if parsing
        // succeeds. ChangeCurrentTopicEvent is posted either way, possibly with a null entity, and
        // this screen finishes.
        btn_confirm.setOnClickListener {
            if (isSuccess) {
                handlePass(nextTopicInfo)
            } else {
                val lessonEntity = parseLesson(lessonCategory, lessonCategory.topicInfo)
                lessonEntity?.let {
                    NormalLessonActivity.start(this@SummaryActivity, lessonCategory)
                }
                EventBus.getDefault().post(ChangeCurrentTopicEvent(lessonEntity))
                finish()
            }
        }

        btn_goto_level_test.setOnClickListener {
            // Records the click with the topic id and level id, then opens MyExamActivity for the
            // current level.
            lessonCategory.topicInfo?.id.let {
                LessonModel.recordLevelTestClick(it, lessonCategory.levelInfo.id)
                MyExamActivity.start(this, true, lessonCategory.levelInfo.level)
            }
        }
        // Skipping the level test takes the same path as confirming a passed lesson.
        btn_level_pass_topic.setOnClickListener {
            handlePass(nextTopicInfo)
        }

    }

    /**
     * Serves both the confirm button on a pass and the level-pass button. Cached files go first,
     * so the lesson cannot be resumed from here. With no upgrade, or an upgrade that has is_finish
     * set, it posts UnLockEvent with the next topic. Otherwise upgrade_leve "level" or "unit"
     * opens UpdateActivity with that title and 3 or 2, and any other value opens nothing. The
     * screen finishes in every branch.
     */
    private fun handlePass(nextTopicInfo: UnlockTopicInfo?) {
        FileUtils.deleteDir(lessonCategory.getZipDocument())
        LessonCacheManager.clear(lessonCategory)
        val isUpgrade = courseSummary?.upgradeInfo?.let { it.is_upgrade.toBoolean() } ?: false
        if (isUpgrade) {
            /**
             * 升级
             */
            val isFinishAllCourse = courseSummary?.upgradeInfo?.let { it.is_finish.toBoolean() } ?: false
            val upgradeLevel = courseSummary?.upgradeInfo?.upgrade_leve
            if (isFinishAllCourse) {
                JLog.e("isFinishAllCourse", "学完全部课程")
                EventBus.getDefault().post(UnLockEvent(nextTopicInfo))
                finish()
            } else {
                when (upgradeLevel) {
                    "level" -> {
                        UpdateActivity.start(this, mLessonEntity.category.levelInfo.title, 3, nextTopicInfo)
                    }
                    "unit" -> {
                        UpdateActivity.start(this, mLessonEntity.category.unitInfo.title, 2, nextTopicInfo)
                    }
                }
                finish()
            }

        } else {
            EventBus.getDefault().post(UnLockEvent(nextTopicInfo))
            finish()
            /**
             * 不升级
             */
        }


    }

    /**
     * Fetches the user's courses on a background thread and delivers them on the main thread,
     * bound to destroy. The half-year panel shows only when no listed course has class_type 3; a
     * null list also shows it, and an error leaves the panel as it is.
     */
    private fun checkHasHalfYearPackage() {
        LessonModel.lessonApi.getMyCourseList()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<Course>>() {
                    override fun onSuccess(courseListEntity: ListEntity<Course>?) {
                        var halfYeahPackage: Course? = null
                        courseListEntity?.lists?.run {
                            forEach {
                                val classType = it.coursePackageInfo?.class_type
                                if (classType == 3) {
                                    halfYeahPackage = it
                                    return@forEach
                                }
                            }
                        }
                        layout_half_year_package.switchVisible(halfYeahPackage == null)
                    }
                })
    }

    /**
     * super is not called, so the back key only hides the help overlay and never closes this
     * screen. Leaving goes through the close or confirm buttons or a PayEvent.
     */
    override fun onBackPressed() {
        if (layout_help_score.visibility == View.VISIBLE) {
            layout_help_score.switchVisible(false)
        }
    }

    /**
     * Only when finishing, the callback is swapped for an empty adapter so a late completion
     * cannot update difficultAdapter, and then the player is released. A pause without finishing
     * leaves playback alone.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {})
            Player.getInstance().releasePlayer()
        }
    }

    /**
     * Any PayEvent delivered through EventBus closes this screen.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        finish()
    }

    /**
     * Requests the profile with coin and progress info. On success it stores the coins through
     * UserManager and posts FinishLessonEvent.
     */
    private fun updateUserInfo() {
        UserModel.userApi.getUserProfile("userCoinInfo,UserProgressList")
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onSuccess(t: UserEntity?) {
                        UserManager.updateUserCoin(this@SummaryActivity, t)
                        EventBus.getDefault().post(FinishLessonEvent())
                    }
                })
    }

    companion object {
        /**
         * Packs the extras that onCreate reads back under the same keys, e.g. the star count under
         * "startNum", and starts the screen for a result with request code 100.
         */
        fun start(context: Activity, title: String, score: Int, starNum: Int, courseSummary: CourseSummary?, lessonCategory: LessonCategory, latestTopicId: Long?) {
            Intent(context, SummaryActivity::class.java).apply {
                putExtra("data", courseSummary)
                putExtra("title", title)
                putExtra("startNum", starNum)
                putExtra("score", score)
                putExtra("lesson_entity", lessonCategory)
                putExtra("latestTopicId", latestTopicId)
                context.startActivityForResult(this, 100)
            }
        }
    }
}
