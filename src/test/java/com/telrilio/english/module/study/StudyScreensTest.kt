/*
 * Walks the study area's screens against the server StartSupport provides. Each test logs a fresh
 * phone number in and shapes that user's state directly on the server: granted courses, reported
 * study time and check-ins. It then opens a screen the way the app does from a plain host and
 * asserts what is shown, what is started next and what the server recorded. setUp runs IO work on
 * the calling thread and clears course 1's cached lesson progress, so idle() delivers every answer
 * and no test sees another's progress. Started activities are read from the launching activity's
 * shadow, whose queue lastStarted drains completely.
 */
package com.telrilio.english.module.study

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.StartSupport
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.checkin.CheckInActivity
import com.telrilio.english.module.study.checkin.CheckInShareActivity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.bean.FeedbackEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.study.checkin.CheckInReachActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/** The study area's screens against the stand-in server, each from where the app leads the user. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class StudyScreensTest {
    private val s = StartSupport
    /**
     * Course 1 of series 1, the course most tests here grant and open the shell, check-in and rank
     * screens on.
     */
    private val ishow = CourseInfo(1, "爱秀课", series_id = 1, sales_mode = 1, topic_answer_form = 1)

    /**
     * Requests run at once on the calling thread; their answers reach the screens when the main looper idles.
     * (StartApp gives each test a fresh default EventBus.)
     */
    @Before fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // No lesson progress of another test (the app's files folder outlives a test).
        LessonCacheManager.getCourseDocument(1).deleteRecursively()
    }
    @After fun tearDown() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Logs the number in, then returns the server's user record for the token that log-in
     * produced.
     */
    private fun user(phone: String) = s.server.state().userByToken(s.loggedIn(phone).userTokenInfo!!.token)

    /** Opens the screen that [start] launches from a plain host activity. */
    private fun launch(start: (android.app.Activity) -> Unit): android.app.Activity {
        // Any plain activity serves as the host; the screen under test is whatever start launches
        // from it, brought up by s.next.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        start(host)
        return s.next(host)
    }

    @Test
    fun myCoursesOpenTheCourseShellWithItsTabs() {
        s.server.state().grantCourse(user("13800000601"), 1, 365, 1, "")
        val courses = launch { MyCourseActivity.start(it) }
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        // idle() comes first because the list only fills once the course request's answer is
        // delivered on the main looper.
        idle(); assertTrue(list.adapter!!.itemCount > 0 && list.getChildAt(0) != null)
        assertTrue(s.shownTexts(list).contains("爱秀课"))
        list.getChildAt(0).performClick()
        val shell = s.next(courses) as StudyMenuActivity
        val menu = shell.findViewById<BottomNavigationView>(R.id.navigationView).menu
        // Exactly three tabs, in this order, for the standard course.
        assertEquals(listOf(R.id.navigation_lesson, R.id.navigation_study, R.id.navigation_efficiency),
                (0 until menu.size()).map { menu.getItem(it).itemId })
    }

    @Test
    fun efficiencyTabShowsTodaysMinutesAndLeadsToCheckIn() {
        s.server.state().grantCourse(user("13800000607"), 1, 365, 1, "")
        // Reports 1800 seconds of study on course 1, which the efficiency tab shows as 1800 / 60 =
        // 30 minutes.
        UserModel.userApi.updatetime("1800", 1).blockingFirst()
        val shell = launch { StudyMenuActivity.start(it, CourseType.STANDARD, ishow) }
        shell.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_efficiency
        idle()
        assertEquals("30", shell.findViewById<TextView>(R.id.tv_duration).text.toString())
        val button = shell.findViewById<TextView>(R.id.btn_checkin)
        assertEquals("去打卡", button.text.toString())
        button.performClick()
        assertTrue(s.next(shell) is CheckInActivity)
    }

    @Test
    fun checkInRecordsTheDayAndOpensThePoster() {
        val u = user("13800000602")
        UserModel.userApi.updatetime("1800", 1).blockingFirst()
        val checkIn = launch { CheckInActivity.start1(it, ishow) }
        val learnTime = checkIn.findViewById<TextView>(R.id.tv_learn_time)
        idle(); assertTrue(learnTime.text.toString() == "30")
        checkIn.findViewById<TextView>(R.id.btn_confirm).performClick()
        assertTrue(s.next(checkIn) is CheckInShareActivity)
        // Compared with the server's own day(), the day its state records check-ins under, not the
        // device's date.
        assertTrue(s.server.state().checkins(u, 1).contains(s.server.state().day()))
    }

    @Test
    fun checkInBeforeTheLimitIsRefused() {
        // Unlike the passing check-in test, no study time is reported for this user. The server
        // refuses the check-in: nothing is recorded and no poster is started.
        val u = user("13800000603")
        val checkIn = launch { CheckInActivity.start1(it, ishow) }
        idle()
        checkIn.findViewById<TextView>(R.id.btn_confirm).performClick()
        idle()
        assertTrue(s.server.state().checkins(u, 1).isEmpty())
        assertTrue(shadowOf(checkIn).nextStartedActivity == null)
    }

    @Test
    fun leaderboardListsTodaysLearners() {
        user("13800000604")
        // 600 seconds are 10 minutes, the text searched for anywhere in the leaderboard's views.
        UserModel.userApi.updatetime("600", 1).blockingFirst()
        val rank = launch { RankActivity.start(it, 1, "班级排行", CourseType.STANDARD, ishow) }
        idle(); assertTrue(s.shownTexts(rank.window.decorView).contains("10"))
    }

    @Test
    fun studyPlanReminderIsSaved() {
        val u = user("13800000605")
        // Built directly from an intent whose extras data and lesson_course_id are both 1. The
        // saved plan is then looked up on the server under key 1.
        val plan = Robolectric.buildActivity(StudyPlanActivity::class.java,
                android.content.Intent(s.app, StudyPlanActivity::class.java).putExtra("data", 1).putExtra("lesson_course_id", 1)).setup().get()
        val planText = plan.findViewById<TextView>(R.id.tv_study_plan)
        idle(); assertTrue(planText.text.isNotEmpty())
        plan.findViewById<android.view.View>(R.id.switch_remind).performClick()
        idle(); assertTrue(s.server.state().run { u.plans[1]?.isRemind == 1 })
    }

    @Test
    fun errorReportReachesTheServer() {
        val u = user("13800000606")
        // FeedbackEntity(3) and 7L are passed as they stand. A reason radio is checked before
        // submitting; once the answer is delivered, the report is on the server and the screen is
        // finishing.
        val report = launch { StandardCourseBackActivity.start(it, FeedbackEntity(3), null, 7L) }
        report.findViewById<RadioButton>(R.id.radio_1_2).isChecked = true
        report.findViewById<TextView>(R.id.btn_feedback_submit).performClick()
        idle(); assertTrue(u.reports.isNotEmpty())
        assertTrue(report.isFinishing)
    }

    /** The last activity that [from] started, or null. */
    private fun lastStarted(from: android.app.Activity) = generateSequence { shadowOf(from).nextStartedActivity }.lastOrNull()?.component?.className

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Idles after launch so the shell's first requests, and the dialogs the tests look for, have
     * landed before any assertion.
     */
    private fun shell(course: CourseInfo = ishow, type: CourseType = CourseType.STANDARD) =
            launch { StudyMenuActivity.start(it, type, course) }.also { idle() } as StudyMenuActivity

    /** The lesson tab's view in the course shell. */
    private fun lesson(shell: StudyMenuActivity) = shell.fragmentList[0].fragment.requireView()

    private fun lessonPages(shell: StudyMenuActivity) = lesson(shell).findViewById<ViewPager>(R.id.viewpager)

    @Test
    fun speakTabGivesTheLogInGiftThenLeadsIntoTheBoughtCourse() {
        // A user owning nothing sees the free-gift button. After the click, the server lists
        // course 1 as owned and the course card shows.
        val u = user("13800000611")
        val main = main()
        val gift = main.findViewById<TextView>(R.id.btn_get_course)
        assertEquals("免费领7天爱秀课", gift.text.toString())
        gift.performClick(); idle()
        assertTrue(u.owned.containsKey(1) && main.findViewById<View>(R.id.layout_course).isShown)
        main.findViewById<View>(R.id.layout_activity_group).performClick()
        assertEquals(WebViewActivity::class.java.name, lastStarted(main))
        main.findViewById<View>(R.id.btn_start_study).performClick()
        assertEquals(StudyMenuActivity::class.java.name, lastStarted(main))
    }

    @Test
    fun speakTabShowsAnExpiredCourseWithItsRecharge() {
        val u = user("13800000612")
        s.server.state().grantCourse(u, 1, 30, 1, "")
        // Puts the course's end 60 before the server's now, so the course has expired by the
        // server's own clock.
        s.server.state().own(u, 1).end = s.server.state().now() - 60
        val main = main()
        assertEquals("您的课程已过期，请续费后继续学习", main.findViewById<TextView>(R.id.dialog_expire_message).text.toString())
        main.findViewById<View>(R.id.btn_dialog_begin_study).performClick()
        assertEquals(WebViewActivity::class.java.name, lastStarted(main))
    }

    @Test
    fun expiredCourseShellAsksForARecharge() {
        val u = user("13800000613")
        s.server.state().grantCourse(u, 1, 30, 1, "")
        s.server.state().own(u, 1).end = s.server.state().now() - 60
        val shell = shell()
        val dialog = ShadowDialog.getLatestDialog()
        // The expired shell shows an AlterDialog straight away, with its pager on item 1.
        // Confirming the dialog opens the recharge web page.
        assertTrue(dialog is AlterDialog && dialog.isShowing)
        assertEquals("您的课程已过期，请续费后继续学习", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        assertEquals(1, shell.findViewById<ViewPager>(R.id.viewPager).currentItem)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(WebViewActivity::class.java.name, lastStarted(shell))
    }

    @Test
    fun newLearnerIsRemindedOfTheLevelTest() {
        // Owning the course without having taken the level test, the learner gets a MaterialDialog
        // whose positive button opens MyExamActivity.
        s.server.state().grantCourse(user("13800000614"), 1, 365, 1, "")
        val shell = shell()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(MyExamActivity::class.java.name, lastStarted(shell))
    }

    @Test
    fun lessonTabHasGuideThemesAndALockedPassPage() {
        s.server.state().grantCourse(user("13800000615"), 1, 365, 1, "")
        val pager = lessonPages(shell())
        // The adapter's items, fetched by position, make four pages: a guide, two topic pages and
        // the pass page.
        val pages = (0 until pager.adapter!!.count).map { (pager.adapter as ViewPagerStateAdapter).getItem(it)!! }
        assertEquals(listOf(LessonGuideFragment::class, LessonGoingFragment::class, LessonGoingFragment::class,
                LessonPassFragment::class), pages.map { it::class })
        // Page 3 is made current first, since a ViewPager only keeps views for pages next to the
        // current one.
        pager.currentItem = 3; idle()
        assertEquals("解锁下一个Unit", pages[3].requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        val topics = pages[1].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The second topic row stays locked until the first has at least one star, so clicking it
        // only shows the toast.
        topics.getChildAt(1).performClick()
        assertEquals("上个课程至少获得1星,才能解锁本课程哦!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun catalogueJumpsTheLessonTabToAnEarlierUnit() {
        val u = user("13800000616")
        s.server.state().run {
            grantCourse(u, 1, 365, 1, "")
            // Every topic of unit 111 in course 1 is made learned with two stars, so the shell
            // opens on the unit titled Family. Catalogue row 1 later jumps back to Greetings.
            courseTopics[1]!!.filter { it.unit.id == 111L }.forEach { rec(u, it.topic.id).apply { learned = true; star = 2 } }
        }
        val shell = shell()
        val title = lesson(shell).findViewById<TextView>(R.id.tv_title)
        assertTrue(title.text.endsWith("Family"))
        val catalog = lesson(shell).findViewById<TextView>(R.id.btn_catalog)
        assertEquals("目录", catalog.text.toString())
        catalog.performClick()
        val contents = s.next(shell) as LessonContentsActivity
        idle()
        val rows = contents.findViewById<RecyclerView>(R.id.recyclerView)
        // Course 1's catalogue has five rows.
        assertEquals(5, rows.adapter!!.itemCount)
        rows.getChildAt(1).performClick(); idle()
        assertTrue(contents.isFinishing)
        assertTrue(title.text.endsWith("Greetings"))
    }

    @Test
    fun drawerSwitchesToTheOtherOwnedCourse() {
        val u = user("13800000617")
        // Courses 2 and 3 are owned, and the shell opens on course 2 as morning reading, where the
        // catalogue button switches course instead.
        s.server.state().run { grantCourse(u, 2, 365, 0, ""); grantCourse(u, 3, 365, 0, "") }
        val shell = shell(CourseInfo(2, "晨读专属课一", series_id = 2, sales_mode = 2, topic_answer_form = 3), CourseType.MORNING_READING)
        val catalog = lesson(shell).findViewById<TextView>(R.id.btn_catalog)
        assertEquals("切换课程", catalog.text.toString())
        catalog.performClick(); idle()
        val list = shell.findViewById<RecyclerView>(R.id.list_course)
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_course_name).text == "晨读专属课二" }.performClick()
        idle()
        // The server now records course 3 as the current course under key 2.
        assertEquals(3, u.currentCourse[2])
        assertEquals("晨读专属课二", lesson(shell).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun enoughStudyTodayPromptsTheCheckInOncePerDay() {
        s.server.state().grantCourse(user("13800000618"), 1, 365, 1, "")
        UserModel.userApi.updatetime("1800", 1).blockingFirst()
        // The shell is built by hand to keep its controller, so it can be paused and resumed
        // below.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        StudyMenuActivity.start(host, CourseType.STANDARD, ishow)
        val shell = Robolectric.buildActivity(StudyMenuActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle()
        // With 30 minutes studied, opening the shell starts CheckInActivity by itself.
        assertEquals(CheckInActivity::class.java.name, lastStarted(shell.get()))
        shell.pause().resume(); idle()
        // lastStarted drained every queued intent at the first check, so null here means the
        // resume on the same day started nothing new.
        assertEquals(null, lastStarted(shell.get()))
    }

    @Test
    fun classRankCardOpensTheLeaderboard() {
        s.server.state().grantCourse(user("13800000619"), 1, 365, 1, "")
        // Ten minutes of study today; the card reads 全国排行 and opens RankActivity with rank_scene
        // 1.
        UserModel.userApi.updatetime("600", 1).blockingFirst()
        val shell = shell()
        shell.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_study
        val card = shell.findViewById<StudyRankView>(R.id.layout_class_rank)
        assertEquals("全国排行", card.findViewById<TextView>(R.id.tv_rank_title).text.toString())
        card.performClick()
        val intent = shadowOf(shell).nextStartedActivity
        assertEquals(RankActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("rank_scene", 0))
    }

    @Test
    fun posterSharedToWeChatIsRecorded() {
        val u = user("13800000620")
        UserModel.userApi.updatetime("1800", 1).blockingFirst()
        // WeChat counts as installed only inside this try. The finally resets it because other
        // tests expect it absent.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        try {
            val checkIn = launch { CheckInActivity.start1(it, ishow) }
            idle(); checkIn.findViewById<TextView>(R.id.btn_confirm).performClick()
            val poster = s.next(checkIn)
            // The poster image loads after the screen has opened, so the test waits for it before
            // sharing.
            assertTrue(s.idleUntil { poster.findViewById<ImageView>(R.id.iv_bg).drawable != null })
            poster.findViewById<View>(R.id.layout_weixin).performClick()
            assertTrue(s.idleUntil { poster.isFinishing })
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
            // The server counts the share under share_1.
            assertEquals(1, u.counters["share_1"])
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
        }
    }

    @Test
    fun weeklyTargetMetGivesItsPoints() {
        val u = user("13800000621")
        // Five check-in days of this week are on the server before the screen opens. Claiming
        // gives a single point order of 20, and the button then reads 积分已领取.
        s.server.state().run { grantCourse(u, 1, 365, 1, ""); checkins(u, 1).addAll(thisWeek().take(5)) }
        val reach = launch { CheckInReachActivity.start(it, CourseType.STANDARD, null) }
        idle()
        val submit = reach.findViewById<TextView>(R.id.btn_submit)
        assertEquals("领取积分", submit.text.toString())
        submit.performClick(); idle()
        assertTrue((reach as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag(BonusPointsDialog.TAG) is BonusPointsDialog)
        assertEquals(20, u.pointOrders.single()["point"])
        assertEquals("积分已领取", submit.text.toString())
    }

    @Test
    fun weeklyTargetScreenCountsTheLearnersWhoReachedIt() {
        val u = user("13800000624")
        fun shown(): String {
            val reach = launch { CheckInReachActivity.start(it, CourseType.STANDARD, null) }
            idle()
            return reach.findViewById<TextView>(R.id.tv_reach_num).text.toString()
        }
        // The count is read first because other learners on the shared server may already have
        // reached the target; adding this user's five days must raise it by exactly one.
        val before = Regex("已有(\\d+)人完成").matchEntire(shown())!!.groupValues[1].toInt()
        s.server.state().run { checkins(u, 1).addAll(thisWeek().take(5)) } // this learner's target: five days
        assertEquals("已有${before + 1}人完成", shown())
    }

    @Test
    fun paintedScreenshotLeadsToTheErrorReport() {
        val u = user("13800000622")
        // A 40 by 40 PNG in the cache folder serves as the screenshot to paint on.
        val shot = java.io.File(s.app.cacheDir, "shot.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        val painting = launch { PaintingActivity.start(it, shot.path, FeedbackEntity(3), 7L) }
        idle(); painting.findViewById<View>(R.id.btn_next).performClick()
        val report = s.next(painting)
        // The report screen receives the painted image as a file path, and that file is not empty.
        assertTrue(java.io.File(report.intent.getStringExtra("screenShot_image")!!).length() > 0)
        // The screenshot opens full screen (the lesson area's photo viewer), then goes up with the report.
        report.findViewById<View>(R.id.iv_image).performClick()
        assertTrue(s.next(report) is com.telrilio.english.module.lesson.WatchPhotoActivity)
        report.findViewById<RadioButton>(R.id.radio_1_2).isChecked = true
        report.findViewById<TextView>(R.id.btn_feedback_submit).performClick()
        // The upload and the closing of the painting screen both follow server answers, so the
        // test waits for them together.
        assertTrue(s.idleUntil { u.reports.isNotEmpty() && painting.isFinishing })
        assertTrue(report.isFinishing)
        assertTrue(u.reports[0]["screenshot"].toString().isNotEmpty())
    }
}
