package com.telrilio.english.module.listening

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.StartSupport
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.common.Constant
import com.telrilio.english.module.listening.ListenSupport.find
import com.telrilio.english.StartApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubserver.State
import java.io.File

/**
 * The listening course's jobs from the study area's course shell (the course the server's seed gives:
 * course 8, answer form 2, theme "Day 1" open today and "Day 2" tomorrow), and the free-course claim of the home tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class ListenCourseJobsTest {
    @Before fun setUp() = ListenSupport.before()
    @After fun tearDown() = ListenSupport.after()

    private fun rows(lesson: LessonListenGoingFragment): RecyclerView =
            lesson.requireView().find<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    private fun rowText(list: RecyclerView, position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.find<TextView>(id).text.toString()

    /** One tab per theme; the locked theme is a remind page with its unlock date; open topics list their score. */
    @Test
    fun lessonTabShowsThemesTopicsAndTheLockedTheme() {
        val u = ListenSupport.owner("13900000801")
        synchronized(ListenSupport.server.state()) { u.topics[8001L] = State.TopicRec().apply { point = 80; star = 3; learned = true } }
        val menu = ListenSupport.studyMenu().get()

        val tab = ListenSupport.fragment<ListenLessonFragment>(menu)
        assertEquals(2, (tab.requireView().find<androidx.viewpager.widget.ViewPager>(R.id.viewpager)).adapter!!.count)
        val remind = ListenSupport.fragments(menu).filterIsInstance<LessonRemindFragment>().single()
        assertTrue(remind.requireView().find<TextView>(R.id.tv_unlock_time).text.matches(Regex("\\d{4}-\\d{2}-\\d{2}解锁")))
        val list = rows(ListenSupport.fragment(menu))
        assertEquals("1.Campus", rowText(list, 0, R.id.tv_description))
        assertEquals("80分", rowText(list, 0, R.id.tv_state))
    }

    /** Tapping an open topic (its zip downloaded) parses data.json and opens the study session on the word cards. */
    @Test
    fun tappingATopicDownloadsItAndOpensTheStudySession() {
        ListenSupport.owner("13900000803")
        ListenSupport.unzipTopic(ListenSupport.category(ListenSupport.course(), 8001))
        val menu = ListenSupport.studyMenu().get()

        rows(ListenSupport.fragment(menu)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ListenSupport.idle()

        val study = ListenSupport.next<ListeningStudyActivity>(menu).get()
        assertEquals("单词识记", study.findViewById<TextView>(R.id.tv_step).text.toString())
        assertTrue(ListenSupport.fragments(study).filterIsInstance<WordFragment>().any { it.view?.find<TextView>(R.id.tv_word)?.text?.isNotEmpty() == true })
    }

    /** A theme checked in today reads 今日已打卡; the label opens the listening poster, whose WeChat button saves the picture it shares. */
    @Test
    fun checkedInThemeOpensTheListeningPosterAndSharesIt() {
        val u = ListenSupport.owner("13900000802")
        synchronized(ListenSupport.server.state()) { u.themeCheckins.add(81111L) }
        val menu = ListenSupport.studyMenu().get()
        val tab = ListenSupport.fragment<ListenLessonFragment>(menu).requireView()
        assertEquals("今日已打卡", tab.find<TextView>(R.id.tv_checkin).text.toString())

        // Frames come only as the clock moves, so a layout that never settles shows instead of hanging each idle.
        ShadowChoreographer.setPaused(true)
        try {
            tab.find<View>(R.id.layout_checkin).performClick()
            ListenSupport.pass(1000)
            val dialog = ListenSupport.fragments(menu).filterIsInstance<CheckInListenDialog>().single()
            assertTrue(dialog.requireView().find<TextView>(R.id.tv_date).text.contains("Day 1"))
            ListenSupport.pass(500) // laid out
            // Once the avatar is placed, layout settles: frames go by with no layout pass (a picture coming in asks for one).
            var passes = 0
            dialog.requireView().viewTreeObserver.addOnGlobalLayoutListener { passes++ }
            assertTrue((1..20).any { passes = 0; ListenSupport.pass(100); passes == 0 })
            dialog.requireView().find<View>(R.id.layout_wechat).performClick()
            ListenSupport.pass(1000)
        } finally {
            ShadowChoreographer.setPaused(false) // the sandbox keeps it for the next tests
        }
        assertTrue(File(Constant.DIR_SHARE).listFiles()!!.any { it.name.endsWith(".webp") })
    }

    /** The efficiency tab shows the listening figures that the server holds for the course's series. */
    @Test
    fun efficiencyTabShowsTheServersListeningFigures() {
        val u = ListenSupport.owner("13900000807")
        synchronized(ListenSupport.server.state()) { u.listenStats[3] = intArrayOf(12, 5, 4, 6) }
        val menu = ListenSupport.studyMenu().get()
        menu.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_efficiency
        ListenSupport.idle()

        val tab = ListenSupport.fragment<ListenEfficiencyFragment>(menu).requireView()
        assertEquals(listOf("12", "5", "66%"), listOf(R.id.tv_vocabulary, R.id.tv_question, R.id.tv_accuracy).map { tab.find<TextView>(it).text.toString() })
    }

    /** On the home tab, a free course not yet claimed opens the claim dialog; 去学习 claims it at the server and opens it. */
    @Test
    fun homeTabFreeCourseClaimDialogClaimsTheCourse() {
        StartSupport.loggedIn("13900000809")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ListenSupport.idle()
        val courses = main.findViewById<RecyclerView>(R.id.rv_course_hot).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        courses.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // course 1, free to learn
        ListenSupport.idle()

        val dialog = ListenSupport.fragments(main).filterIsInstance<FreeLessonDialog>().single()
        dialog.requireView().find<View>(R.id.btn_confirm).performClick()
        ListenSupport.idle()
        assertTrue(synchronized(ListenSupport.server.state()) { ListenSupport.server.state().userByMobile("13900000809").trials.containsKey(1) })
        assertEquals(StudyMenuActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
