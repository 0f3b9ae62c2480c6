package com.telrilio.english.module.listening

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.module.listening.ListenSupport.find
import com.telrilio.english.module.study.StudyMenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The end of a listening lesson: the lesson submitted and the result page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class ListenFinishJobTest {
    @Before fun setUp() = ListenSupport.before()
    @After fun tearDown() = ListenSupport.after()

    /**
     * Opens topic 8001, leaves it at the real-exam part as a user who worked through the other parts would
     * ([allRight]: every earlier page answered right, the first scoring [firstScore]), and reopens it from the lesson tab.
     */
    private fun atRealExam(phone: String, allRight: Boolean, firstScore: Int = 100): Pair<StudyMenuActivity, ListeningStudyActivity> {
        val (menu, first) = ListenSupport.openTopic(phone)
        val category = ListenSupport.category(ListenSupport.course(), 8001)
        val entity = ListenLessonCacheManager.getLastLearnLesson(category)!!
        entity.currentProgress = entity.lessonPageList.size - 1
        if (allRight) entity.lessonPageList.dropLast(1).flatMap { it.listenPagePacket.listenPagePacket!! }.forEachIndexed { i, it ->
            it.hasAnswered = true; it.hasLearned = true; it.score = if (i == 0) firstScore else 100; it.answerNum = 1; it.answerRightNum = 1
        }
        ListenLessonCacheManager.saveLastLesson(category, entity)
        first.finish()
        ListenSupport.firstRow(menu).performClick()
        ListenSupport.idle()
        val study = ListenSupport.next<ListeningStudyActivity>(menu).get()
        assertEquals("真题演练", study.findViewById<TextView>(R.id.tv_step).text.toString())
        ListenSupport.pass(3000) // the intro audio, then the question audio
        return menu to study
    }

    private fun submit(study: ListeningStudyActivity) =
            ListenSupport.fragments(study).filterIsInstance<BaseQuestionTypeFragment>().single().requireView().find<View>(R.id.btn_submit)

    /** Submitting the exam unanswered sends the lesson to hearingfinish; it fails, and 再试一次 restarts the session. */
    @Test
    fun finishingSubmitsTheLessonAndAFailedResultRetries() {
        val (_, study) = atRealExam("13900000806", allRight = false)
        submit(study).performClick(); ListenSupport.idle()
        submit(study).performClick(); ListenSupport.idle()

        val u = ListenSupport.server.state().userByMobile("13900000806")
        synchronized(ListenSupport.server.state()) {
            assertTrue(u.topics[8001L]!!.learned)
            assertEquals(0, u.topics[8001L]!!.star)
            assertEquals(listOf(3, 8, 0, 1), u.listenStats[3]!!.toList())
        }
        assertTrue(study.isFinishing)
        val summary = ListenSupport.next<ListenSummaryActivity>(study).get()
        assertEquals("再试一次", summary.findViewById<TextView>(R.id.btn_confirm).text.toString())
        summary.findViewById<View>(R.id.btn_confirm).performClick()
        ListenSupport.idle()
        assertTrue(summary.isFinishing)
        assertEquals("单词识记", ListenSupport.next<ListeningStudyActivity>(summary).get().findViewById<TextView>(R.id.tv_step).text.toString())
    }

    /**
     * All but the first page answered right, an average of 90, the lesson passes with 4 stars: 通关 closes the
     * result, and the lesson tab, reloaded on the unlock, shows the score.
     */
    @Test
    fun aPassedLessonClosesTheResultAndTheTabShowsItsScore() {
        val (menu, study) = atRealExam("13900000808", allRight = true, firstScore = 20)
        val question = ListenSupport.fragments(study).filterIsInstance<RealExamFragment>().single().requireView().find<RecyclerView>(R.id.recyclerView)
        question.measure(0, 0); question.layout(0, 0, 1080, 4000)
        val options = question.findViewHolderForAdapterPosition(0)!!.itemView.find<RecyclerView>(R.id.recyclerView)
        options.measure(0, 0); options.layout(0, 0, 1080, 4000)
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Campus", the right one
        submit(study).performClick(); ListenSupport.idle()
        submit(study).performClick(); ListenSupport.idle()

        synchronized(ListenSupport.server.state()) { assertEquals(4, ListenSupport.server.state().userByMobile("13900000808").topics[8001L]!!.star) }
        val summary = ListenSupport.next<ListenSummaryActivity>(study).get()
        assertEquals("90", summary.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("通关", summary.findViewById<TextView>(R.id.btn_confirm).text.toString())
        summary.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(summary.isFinishing)

        assertEquals("90分", ListenSupport.firstRow(menu).find<TextView>(R.id.tv_state).text.toString())
    }
}
