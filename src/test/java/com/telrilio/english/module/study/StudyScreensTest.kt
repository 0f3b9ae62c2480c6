package com.telrilio.english.module.study

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.StartSupport
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.checkin.CheckInActivity
import com.telrilio.english.module.study.checkin.CheckInShareActivity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.bean.FeedbackEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The study area's screens against the stand-in server, each from where the app leads the user. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class StudyScreensTest {
    private val s = StartSupport
    private val ishow = CourseInfo(1, "爱秀课", series_id = 1, sales_mode = 1, topic_answer_form = 1)

    /**
     * Requests run at once on the calling thread; their answers reach the screens when the main looper idles.
     * Screens of earlier tests are never destroyed under Robolectric, so their EventBus subscribers would answer
     * this test's events (a listening page left registered reopens its poster dialog on CheckinSuccessEvent, whose
     * layout listener relayouts forever): each test gets a fresh default bus.
     */
    @Before fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        freshEventBus()
    }
    @After fun tearDown() { RxJavaPlugins.reset(); freshEventBus() }

    private fun freshEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun user(phone: String) = s.server.state().userByToken(s.loggedIn(phone).userTokenInfo!!.token)

    /** Opens the screen that [start] launches from a plain host activity. */
    private fun launch(start: (android.app.Activity) -> Unit): android.app.Activity {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        start(host)
        return s.next(host)
    }

    @Test
    fun myCoursesOpenTheCourseShellWithItsTabs() {
        s.server.state().grantCourse(user("13800000601"), 1, 365, 1, "")
        val courses = launch { MyCourseActivity.start(it) }
        val list = courses.findViewById<RecyclerView>(R.id.recyclerView)
        idle(); assertTrue(list.adapter!!.itemCount > 0 && list.getChildAt(0) != null)
        assertTrue(s.shownTexts(list).contains("爱秀课"))
        list.getChildAt(0).performClick()
        val shell = s.next(courses) as StudyMenuActivity
        val menu = shell.findViewById<BottomNavigationView>(R.id.navigationView).menu
        assertEquals(listOf(R.id.navigation_lesson, R.id.navigation_study, R.id.navigation_efficiency),
                (0 until menu.size()).map { menu.getItem(it).itemId })
    }

    @Test
    fun efficiencyTabShowsTodaysMinutesAndLeadsToCheckIn() {
        s.server.state().grantCourse(user("13800000607"), 1, 365, 1, "")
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
        assertTrue(s.server.state().checkins(u, 1).contains(s.server.state().day()))
    }

    @Test
    fun checkInBeforeTheLimitIsRefused() {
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
        UserModel.userApi.updatetime("600", 1).blockingFirst()
        val rank = launch { RankActivity.start(it, 1, "班级排行", CourseType.STANDARD, ishow) }
        idle(); assertTrue(s.shownTexts(rank.window.decorView).contains("10"))
    }

    @Test
    fun studyPlanReminderIsSaved() {
        val u = user("13800000605")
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
        val report = launch { StandardCourseBackActivity.start(it, FeedbackEntity(3), null, 7L) }
        report.findViewById<RadioButton>(R.id.radio_1_2).isChecked = true
        report.findViewById<TextView>(R.id.btn_feedback_submit).performClick()
        idle(); assertTrue(u.reports.isNotEmpty())
        assertTrue(report.isFinishing)
    }
}
