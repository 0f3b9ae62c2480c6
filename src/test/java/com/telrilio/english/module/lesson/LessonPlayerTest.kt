package com.telrilio.english.module.lesson

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.module.lesson.LessonSupport.learner
import com.telrilio.english.module.lesson.LessonSupport.lessonTab
import com.telrilio.english.module.lesson.LessonSupport.openTopic
import com.telrilio.english.module.lesson.LessonSupport.playThrough
import com.telrilio.english.module.lesson.LessonSupport.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A topic of the lesson tab is downloaded, unzipped and played page by page to its submitted finish. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonPlayerTest {
    @Test
    fun topicPlaysThroughToItsFinish() {
        val u = learner("13800007001")
        LessonSupport.voice(loud = false)
        val shell = lessonTab()
        val player = openTopic(shell)
        val pb = player.findViewById<ProgressBar>(R.id.pb_lesson)
        assertEquals(7, pb.max)
        assertEquals(1, pb.progress)
        // The pause layer holds the page until the learner resumes.
        val pause = player.findViewById<View>(R.id.layout_interrupt)
        player.findViewById<View>(R.id.iv_pause).performClick()
        assertTrue(pause.isShown && player.mProcessSuspend)
        // Its error report names the courseware sentence shown.
        player.findViewById<View>(R.id.tv_feedback).performClick()
        val feedback = org.robolectric.Shadows.shadowOf(player).nextStartedActivity
        assertEquals(com.telrilio.english.module.study.StandardCourseBackActivity::class.java.name, feedback.component!!.className)
        assertEquals(3, feedback.getParcelableExtra<com.telrilio.english.module.word.bean.FeedbackEntity>("FeedbackEntity")!!.feedBackType)
        player.findViewById<View>(R.id.tv_resume).performClick()
        assertTrue(!pause.isShown && !player.mProcessSuspend)

        val sheet = player.findViewById<View>(R.id.bottomSheetLayout)
        val passage = mutableListOf<Boolean>()
        val article = player.findViewById<TextView>(R.id.tv_article)
        val met = playThrough(player) { passage.add(sheet.isShown && article.text.isNotEmpty()) }
        // The courseware part's statements (grouped by part), its questions, the reading part and the extra speaking question.
        assertEquals(listOf(100, 100, 3, 2, 200, 3, 7), met)
        // Only the reading part's question shows its passage in the sheet.
        assertEquals(listOf(false, false, false, false, false, true, false), passage)

        val summary = s.next(player) as SummaryActivity
        val topic = player.mLessonEntity.category.topicInfo!!.id
        // Three right choices and a silent reading aloud: (3 × 100 + 0) / 4 = 75 points, one star, at the server.
        assertEquals(75 to 1, u.topics[topic]!!.point to u.topics[topic]!!.star)
        assertEquals("75", summary.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals(-1, LessonCacheManager.getLastLearnLesson(player.lessonCategory)!!.curIndex)
        assertEquals("通关", summary.findViewById<TextView>(R.id.btn_confirm).text.toString())
        LessonSupport.close(summary, player, shell)
    }
}
