/*
 * Drives whole lesson flows of the app under Robolectric. Each test creates its own learner by
 * phone number through LessonSupport, then opens the lesson tab and a topic. Server state is read
 * and changed only inside blocks synchronized on that state object, and the tests check it
 * alongside the screens that open. MediaStandIn, registered under MediaStore.AUTHORITY, receives
 * the image row that screenshot() inserts and announces it, and the player reacts with its
 * screenshot snack bar. The download test withholds a zip and restores it in finally, so later
 * tests find the file served again.
 */
package com.telrilio.english.module.lesson

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.melmemex.widget.SwitchView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.lesson.LessonSupport.learner
import com.telrilio.english.module.lesson.LessonSupport.lessonTab
import com.telrilio.english.module.lesson.LessonSupport.openTopic
import com.telrilio.english.module.lesson.LessonSupport.pass
import com.telrilio.english.module.lesson.LessonSupport.s
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.setting.SettingActivity
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.study.LessonFragment
import com.telrilio.english.module.study.LessonGoingFragment
import com.telrilio.english.module.study.PaintingActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.module.word.bean.FeedbackEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.State
import java.io.File

/** Lesson jobs around the player: screenshot feedback, the summary's level-test offer, a failed topic download. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonFeedbackSummaryTest {

    /** The system's media store as the screenshot tool meets it: an inserted image row is announced under its own URI. */
    class MediaStandIn : ContentProvider() {
        /**
         * Row ids are list positions plus one: the first insert gets id 1, and its path is
         * paths[0].
         */
        private val paths = mutableListOf<String>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The insert needs a DATA value, and that is the only column kept.
            paths.add(values!!.getAsString(MediaStore.Images.ImageColumns.DATA))
            // The change notification on the new row's URI is what the app under test reacts to.
            return ContentUris.withAppendedId(uri, paths.size.toLong()).also { context!!.contentResolver.notifyChange(it, null) }
        }
        /**
         * Ignores selection and returns one row holding the path and 0L, so the projection must
         * name exactly two columns for addRow to accept it.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
                MatrixCursor(projection).apply { addRow(arrayOf(paths[ContentUris.parseId(uri).toInt() - 1], 0L)) }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Saves a screenshot of [player] and adds it to the media store, as the system's screenshot does. */
    private fun screenshot(player: NormalLessonActivity): String {
        // nanoTime keeps the file names distinct across calls within one test.
        val file = File(player.getExternalFilesDir(null), "Screenshot_${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The insert goes through the resolver, so the row lands in MediaStandIn when the test has
        // registered it.
        player.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DATA, file.absolutePath)
        })
        pass(600)
        return file.absolutePath
    }

    private fun snackBar(player: NormalLessonActivity) = player.findViewById<View>(R.id.layout_screenshot_container)

    @Test
    fun screenshotInALessonOffersFeedbackUntilTurnedOff() {
        // Registered anew in each test, so every test's screenshots start from an empty path list.
        Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)
        val phone = "13800030001"
        learner(phone)
        val shell = lessonTab()
        val player = openTopic(shell)
        val path = screenshot(player)
        assertTrue(snackBar(player).isShown)
        // Its action pauses the lesson and opens the painting screen on the screenshot, for the courseware sentence shown.
        player.findViewById<View>(R.id.btn_screenshot_feedback).performClick()
        // The feedback action leaves the lesson paused while the painting screen is open.
        assertTrue(player.mProcessSuspend)
        val painting = shadowOf(player).nextStartedActivity
        assertEquals(PaintingActivity::class.java.name, painting.component!!.className)
        assertEquals(path, painting.getStringExtra("screenShot_image"))
        assertEquals(3, painting.getParcelableExtra<FeedbackEntity>("FeedbackEntity")!!.feedBackType)
        // The snack bar's close icon turns screenshot feedback off at the server.
        player.findViewById<View>(R.id.btn_close_screenshot_remind).performClick()
        // Closing the reminder asks for confirmation, and the positive button sends the change to
        // the server.
        player.screenshotRemindDialog!!.getActionButton(DialogAction.POSITIVE).performClick()
        // Afterwards the server's feedback flag reads 1. The next test's settings switch leaves
        // the stored feedbackStatus at the same value.
        assertTrue(s.idleUntil { synchronized(s.server.state()) { s.server.state().userByMobile(phone).feedback == 1 } })
        LessonSupport.close(player, shell)
    }

    @Test
    fun screenshotShowsNothingWithFeedbackSwitchedOff() {
        Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)
        val phone = "13800030002"
        learner(phone)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<SwitchView>(R.id.switch_feedback).performClick()
        // The switch is confirmed off once the stored user's feedbackStatus reads 1, and a
        // screenshot taken afterwards must leave the snack bar hidden.
        assertTrue(s.idleUntil { UserManager.getUserEntity(setting)!!.userInfo!!.feedbackStatus == 1 })
        val shell = lessonTab()
        val player = openTopic(shell)
        screenshot(player)
        assertFalse(snackBar(player).isShown)
        LessonSupport.close(player, shell, setting)
    }

    /** A topic played through at 95 or more on the learner's latest topic offers the level test while fewer than two results exist. */
    @Test
    fun topScoreOnTheLatestTopicOffersTheLevelTest() {
        val phone = "13800030003"
        learner(phone)
        // Logged in again once the course is theirs: the log-in brings the course's progress, whose topic is the latest.
        s.loggedIn(phone)
        // LessonPlayerTest's loud = false run scores 75, and this run has to reach the 95 the
        // offer needs.
        LessonSupport.voice(loud = true)
        val shell = lessonTab()
        val player = openTopic(shell)
        LessonSupport.playThrough(player)
        var finished: android.content.Intent? = null
        // The started intent is kept because both SummaryActivity instances below are built from
        // it.
        assertTrue(s.idleUntil { finished = shadowOf(player).nextStartedActivity; finished != null })
        val summary = Robolectric.buildActivity(SummaryActivity::class.java, finished).setup().get()
        val offer = summary.findViewById<View>(R.id.layout_level_test_topic_pass)
        assertTrue(s.idleUntil { offer.isShown })
        // While the offer shows, the usual button layout stays hidden.
        assertFalse(summary.findViewById<View>(R.id.layout_button).isShown)
        summary.findViewById<View>(R.id.btn_goto_level_test).performClick()
        val exam = shadowOf(summary).nextStartedActivity
        assertEquals(MyExamActivity::class.java.name, exam.component!!.className)
        assertTrue(exam.getBooleanExtra("needRemindLevelTest", false))
        // The offer's click is also counted at the server, under leveltest_click.
        assertTrue(s.idleUntil { synchronized(s.server.state()) { s.server.state().userByMobile(phone).counters["leveltest_click"] == 1 } })
        // With two level-test results the same summary offers the usual buttons instead.
        synchronized(s.server.state()) {
            // Two TestResult entries with fresh ids give the learner the two results at which the
            // offer stops.
            repeat(2) { s.server.state().userByMobile(phone).tests.add(State.TestResult().apply { id = s.server.state().newId().toInt(); level = 2 }) }
        }
        // Rebuilt from the same intent, so the only difference is the server's two results.
        val again = Robolectric.buildActivity(SummaryActivity::class.java, finished).setup().get()
        assertTrue(s.idleUntil { again.findViewById<View>(R.id.btn_share).isShown })
        assertFalse(again.findViewById<View>(R.id.layout_level_test_topic_pass).isShown)
        LessonSupport.close(summary, player, shell, again)
    }

    /** The topic download's failure path: the topic's zip is not found, the download dialog offers a retry, and the retry opens the lesson. */
    @Test
    fun failedTopicDownloadRetriesIntoTheLesson() {
        learner("13800030004")
        // The zip of the first topic listed under course 1 in the server state.
        val zip = synchronized(s.server.state()) { "lesson/${s.server.state().courseTopics[1]!![0].topic.id}.zip" }
        s.server.withholdFile(zip, true)
        try {
            val shell = lessonTab()
            val lessonTab = shell.supportFragmentManager.fragments.filterIsInstance<LessonFragment>().first()
            var list: RecyclerView? = null
            // Waits until LessonGoingFragment's list inside the lesson tab shows its first row, so
            // the click below has a target.
            s.idleUntil {
                list = lessonTab.childFragmentManager.fragments.filterIsInstance<LessonGoingFragment>().firstOrNull()?.view?.findViewById(R.id.recyclerView)
                list?.getChildAt(0) != null
            }
            list!!.getChildAt(0).performClick()
            var dialog: View? = null
            // Up to 20 seconds, because the error layout shows only once the download request has
            // failed.
            assertTrue(s.idleUntil(20_000) {
                dialog = (lessonTab.childFragmentManager.findFragmentByTag("Download") as? DownloadDialogFragment)?.view
                dialog?.findViewById<View>(R.id.layout_error)?.isShown == true
            })
            // The error layout replaces the download layout rather than showing beside it.
            assertFalse(dialog!!.findViewById<View>(R.id.layout_download).isShown)
            // The file is served again before the retry, so the retry can reach the player.
            s.server.withholdFile(zip, false)
            dialog!!.findViewById<View>(R.id.tv_submit).performClick()
            val player = s.next(shell, 20_000) as NormalLessonActivity
            LessonSupport.close(player, shell)
        } finally {
            s.server.withholdFile(zip, false)
        }
    }

    /** A topic of a course whose id is not its series' id is finished under the course's series, and its summary opens. */
    @Test
    fun topicOfAMorningReadingCourseIsFinishedUnderItsSeries() {
        val u = learner("13800030005")
        synchronized(s.server.state()) { s.server.state().grantCourse(u, 3, 365, 3, "") }
        LessonSupport.voice(loud = true)
        // Course id 3 with series_id 2: a summary that opens shows the finish was accepted under
        // the series.
        val shell = lessonTab(CourseType.MORNING_READING, CourseInfo(3, "晨读专属课二", series_id = 2, sales_mode = 2, topic_answer_form = 3, unlocking_mode = 4))
        val player = openTopic(shell)
        LessonSupport.playThrough(player)
        var finished: android.content.Intent? = null
        assertTrue(s.idleUntil { finished = shadowOf(player).nextStartedActivity; finished != null })
        assertEquals(SummaryActivity::class.java.name, finished!!.component!!.className)
        LessonSupport.close(player, shell)
    }
}
