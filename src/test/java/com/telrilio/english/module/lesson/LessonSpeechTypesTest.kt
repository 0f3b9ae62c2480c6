/*
 * Plays the game theme's speaking topic 1004 twice, once with a loud microphone source and once
 * with a silent one. The play helper seeds the server's record of the previous topic, picks the
 * microphone source, opens the lesson tab and the second topic, and collects each new page's type
 * and score badge through playThrough's onPage hook. Each test then compares the badges' text and
 * background, the point and star the server stored, and what SummaryActivity shows.
 */
package com.telrilio.english.module.lesson

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import stubserver.State

/** The speaking topic of the lesson tab's game theme (retell, read aloud, role-play), spoken aloud or kept silent. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonSpeechTypesTest {
    /**
     * Server topic id of the speaking topic; play seeds the record of id 1003, the one just before
     * it.
     */
    private val speaking = 1004L

    /**
     * The server user is kept to read the stored result, and the player to reach the summary it
     * opens. The badges list follows the order of the met list.
     */
    private class Played(val u: State.User, val player: NormalLessonActivity, val met: List<Int>, val badges: List<TextView>)

    /** Plays the speaking topic with a loud or a silent microphone, noting the page types met and each page's score badge. */
    private fun play(phone: String, loud: Boolean): Played {
        val u = learner(phone)
        // The topic before it has its star, so the theme's second topic is open.
        synchronized(s.server.state()) { u.topics[speaking - 1] = State.TopicRec().apply { star = 1; point = 80; learned = true } }
        /**
         * Every recording reads from this source, so it must be set before the topic opens.
         */
        LessonSupport.voice(loud)
        val shell = lessonTab()
        /**
         * Index 1 is the theme's second topic, which the seeded star has unlocked.
         */
        val player = openTopic(shell, 1, theme = 11112)
        val badges = mutableListOf<TextView>()
        /**
         * onPage fires once for each newly met page, so each page adds exactly one badge.
         */
        val met = playThrough(player) { p -> badges.add(p.requireView().findViewById(R.id.tv_score)) }
        LessonSupport.close(shell)
        return Played(u, player, met, badges)
    }

    /** The badge's score and which of the pass/fail backgrounds it wears. */
    private fun shown(badge: TextView) = badge.text.toString() to listOf(R.drawable.bg_voice_score_correct, R.drawable.bg_voice_score_wrong,
            R.drawable.bg_oval_score_green, R.drawable.bg_oval_score_red).firstOrNull {
        // Drawables from the same resource share a constantState. If no background matches, this
        // gives null and the assertion fails.
        badge.background?.constantState == ContextCompat.getDrawable(badge.context, it)!!.constantState
    }

    @Test
    fun spokenAloudEveryPageScoresFull() {
        val r = play("13800020001", loud = true)
        assertEquals(listOf(6, 7, 8), r.met)
        assertEquals(listOf("100" to R.drawable.bg_voice_score_correct, "100" to R.drawable.bg_voice_score_correct,
                "100" to R.drawable.bg_oval_score_green), r.badges.map(::shown))
        // After the last page the player starts SummaryActivity, and s.next returns it.
        val summary = s.next(r.player) as SummaryActivity
        // A full reading stores point 100 and star 4 in the server's record.
        assertEquals(100 to 4, r.u.topics[speaking]!!.point to r.u.topics[speaking]!!.star)
        assertEquals("100", summary.findViewById<TextView>(R.id.tv_score).text.toString())
        assertTrue(!summary.findViewById<View>(R.id.layout_difficult).isShown)
        LessonSupport.close(summary, r.player)
    }

    @Test
    fun silenceFailsEveryPageAndListsTheSentencesAsWeakPoints() {
        val r = play("13800020002", loud = false)
        assertEquals(listOf(6, 7, 8), r.met)
        assertEquals(listOf("0" to R.drawable.bg_voice_score_wrong, "0" to R.drawable.bg_voice_score_wrong,
                "0" to R.drawable.bg_oval_score_red), r.badges.map(::shown))
        val summary = s.next(r.player) as SummaryActivity
        // Silence leaves the stored point and star at 0.
        assertEquals(0 to 0, r.u.topics[speaking]!!.point to r.u.topics[speaking]!!.star)
        assertTrue(summary.findViewById<View>(R.id.layout_difficult).isShown)
        assertEquals("再试一次", summary.findViewById<TextView>(R.id.btn_confirm).text.toString())
        LessonSupport.close(summary, r.player)
    }
}
