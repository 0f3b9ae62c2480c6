/*
 * Plays topic 1001 answering every page wrongly with a silent microphone and checks the results.
 * The server stores no point or star for the topic. The summary offers a retry, and tapping it
 * starts NormalLessonActivity again with the cached progress back at the first page.
 */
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonWrongAnswersTest {
    /** Wrong answers (each choice retried, then revealed) and the summary's retry: no star, and the topic starts again. */
    @Test
    fun wrongAnswersGiveNoStarAndARetry() {
        val u = learner("13800007002")
        LessonSupport.voice(loud = false)
        val shell = lessonTab()
        val player = openTopic(shell)
        // Every page is still met in order, because a wrong answer, once chances run out, moves
        // the player on.
        assertEquals(listOf(100, 100, 3, 2, 200, 3, 7), playThrough(player, right = false))
        // The topic id is taken from the played lesson rather than fixed, so the server lookup
        // matches whatever topic index 0 opens.
        val topic = player.mLessonEntity.category.topicInfo!!.id
        assertEquals(0 to 0, u.topics[topic]!!.point to u.topics[topic]!!.star)
        // Each choice page goes to the summary's weak points.
        assertEquals(3, player.mLessonEntity.lessonPagePackets.count { it.needShowInSummary })
        val summary = s.next(player) as SummaryActivity
        val retry = summary.findViewById<TextView>(R.id.btn_confirm)
        assertEquals("再试一次", retry.text.toString())
        retry.performClick()
        // Runs the main looper so the start request from the retry tap is recorded before it is
        // read.
        LessonSupport.idle()
        assertEquals(NormalLessonActivity::class.java.name, shadowOf(summary).nextStartedActivity.component!!.className)
        // Resetting the cached lesson to index 0 is what makes the retry begin at the first page.
        assertEquals(0, LessonCacheManager.getLastLearnLesson(player.lessonCategory)!!.curIndex)
        LessonSupport.close(summary, player, shell)
    }
}
