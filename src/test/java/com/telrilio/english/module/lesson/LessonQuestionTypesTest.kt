package com.telrilio.english.module.lesson

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.module.lesson.LessonSupport.learner
import com.telrilio.english.module.lesson.LessonSupport.lessonTab
import com.telrilio.english.module.lesson.LessonSupport.openTopic
import com.telrilio.english.module.lesson.LessonSupport.playThrough
import com.telrilio.english.module.lesson.LessonSupport.s
import com.telrilio.english.module.lesson.question.SortFragment
import com.telrilio.english.module.lesson.question.fillblank.SpellFillBlankFragment
import com.telrilio.english.utils.CountDownHelper
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The question types that take no speech, each through its own page of the lesson player: text choice 1, word bank 4,
 * matching 5 and 11, a type the app does not know (12, shown as matching), sort 9, picture choice 10, spelling 13.
 * They make up the second topic of the lesson tab's first unit, open once the first topic has a star.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonQuestionTypesTest {
    private val types = listOf(1, 4, 5, 11, 12, 9, 10, 13)

    private fun open(phone: String) = learner(phone).let { u ->
        synchronized(s.server.state()) { s.server.state().rec(u, 1001).star = 1 }
        val shell = lessonTab()
        Triple(u, shell, openTopic(shell, 1))
    }

    @Test
    fun rightAnswersScoreEveryType() {
        val (u, shell, player) = open("13800010001")
        var dictating = false
        assertEquals(types, playThrough(player) {
            // Spelling first plays all its sentences with its speaker in sight, the words still hidden.
            if (it is SpellFillBlankFragment) dictating = it.requireView().let { v ->
                v.findViewById<View>(R.id.iv_speaker_all).isShown && !v.findViewById<View>(R.id.layout_do_exercise).isShown
            }
        })
        assertTrue(dictating)
        val topic = player.mLessonEntity.category.topicInfo!!.id
        assertEquals(1002L, topic)
        assertEquals(100 to 4, u.topics[topic]!!.point to u.topics[topic]!!.star)
        val summary = s.next(player) as SummaryActivity
        assertEquals("100", summary.findViewById<TextView>(R.id.tv_score).text.toString())
        LessonSupport.close(summary, player, shell)
    }

    /** Choice, word bank, sort and picture choice give a second try; matching and spelling none. Nothing scores. */
    @Test
    fun wrongAnswersScoreNothing() {
        val (u, shell, player) = open("13800010002")
        val pages = mutableListOf<BaseLessonFragment>()
        assertEquals(types, playThrough(player, right = false) { pages.add(it) })
        // Chances left per page: both tries spent where a retry is offered; matching and spelling spend none.
        assertEquals(listOf(0, 0, 2, 2, 2, 0, 0, 1), pages.map { it.mStrategy.answerTimes })
        val packets = player.mLessonEntity.lessonPagePackets
        assertEquals(List(8) { 0 }, packets.map { it.score })
        assertEquals(listOf(1, 9, 10), packets.filter { it.needShowInSummary }.map { it.type })
        // The spelling page's result shows each typed word with the right one beside it.
        val result = (pages.last() as SpellFillBlankFragment).requireView().findViewById<RecyclerView>(R.id.list_result)
        val firstRow = result.getChildAt(0).findViewById<TagFlowLayout>(R.id.flowLayout)
        assertEquals("zzz(get)", (0 until firstRow.childCount).map { (firstRow.getChildAt(it) as ViewGroup).findViewById<TextView>(R.id.tv_word).text.toString() }[1])
        val topic = player.mLessonEntity.category.topicInfo!!.id
        assertEquals(0 to 0, u.topics[topic]!!.point to u.topics[topic]!!.star)
        LessonSupport.close(s.next(player), player, shell)
    }

    /** A sort page put right on its second try scores nothing, as the other types with a retry. */
    @Test
    fun sortRightOnTheSecondTryScoresNothing() {
        val (_, shell, player) = open("13800010003")
        playThrough(player, pages = 6) {
            if (it is SortFragment) assertTrue(s.idleUntil { LessonSupport.pass(250); LessonSupport.answer(it, false) })
        }
        val sort = player.mLessonEntity.lessonPagePackets.first { it.type == 9 }
        assertEquals(0 to 0, sort.score to sort.coin)
        LessonSupport.close(player, shell)
    }

    /** The page countdown resumed while it runs (the lesson screen's onResume after the page started it) ends once. */
    @Test
    fun countdownResumedWhileRunningEndsOnce() {
        var finishes = 0
        val countdown = CountDownHelper.get()
        countdown.registTimerListener(object : CountDownHelper.OnTimerListener {
            override fun onTick(left: Long, total: Long) {}
            override fun onFinish() { finishes++ }
        })
        countdown.start(1)
        countdown.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        countdown.release()
        assertEquals(1, finishes)
    }
}
