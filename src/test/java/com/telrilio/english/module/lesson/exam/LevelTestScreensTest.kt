package com.telrilio.english.module.lesson.exam

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.StartSupport
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.WebViewActivity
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
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.LessonExamEntity
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.LessonSupport
import android.content.Intent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.shadows.ShadowDialog
import com.telrilio.english.module.lesson.question.sound.SingEngineLifecycles
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.Fragment

/** Level test screens from the me tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LevelTestScreensTest {
    private val s = StartSupport

    /** Lets [test] run a quarter second a drawn frame at a time, with [step] after each, until it starts its report (returned; null after [timeoutMs] of real time). */
    private fun playToReport(test: LessonExamActivity, timeoutMs: Long, step: () -> Unit): Intent? {
        val frame = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + timeoutMs
        var report: Intent? = null
        while (report == null && System.currentTimeMillis() < end) {
            LessonSupport.pass(250)
            test.window.decorView.draw(frame)
            report = shadowOf(test).nextStartedActivity
            step()
        }
        return report
    }

    /** Logs [phone] in with [levels] as its earlier test results (newest last, ten days apart) and opens the entry from the me tab. */
    private fun entry(phone: String, vararg levels: Int): MyExamActivity {
        s.loggedIn(phone)
        val st = s.server.state()
        synchronized(st) {
            levels.forEachIndexed { i, level ->
                st.userByMobile(phone).tests.add(State.TestResult().apply {
                    id = st.newId().toInt(); this.level = level; pronunciation = 75; fluency = 95
                    createTime = st.now() - (levels.size - i) * 10 * 86_400L
                })
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_me
        main.findViewById<View>(R.id.layout_level_test).performClick()
        return s.next(main) as MyExamActivity
    }

    /** Taps the entry's start once it shows no earlier result, with [cached] (if any) saved as the exam to resume; returns the test screen. */
    private fun MyExamActivity.startTest(cached: LessonExamEntity? = null, timeoutMs: Long = 10_000): LessonExamActivity {
        assertTrue(s.idleUntil { findViewById<TextView>(R.id.exam_finished).text == "已测0次" })
        cached?.let { LessonCacheManager.saveExamLesson(this, it) }
        findViewById<View>(R.id.start_exam).performClick()
        return s.next(this, timeoutMs) as LessonExamActivity
    }

    @Test
    fun entryAllowsTwoTestsThenOffersTheRetryChance() {
        val fresh = entry("13800000701")
        assertTrue(s.idleUntil { fresh.findViewById<TextView>(R.id.exam_finished).text == "已测0次" })
        assertTrue(fresh.findViewById<View>(R.id.start_exam).isEnabled)
        assertFalse(fresh.findViewById<View>(R.id.exam_chance).isShown)

        val twice = entry("13800000702", 2, 4)
        assertTrue(s.idleUntil { twice.findViewById<TextView>(R.id.exam_finished).text == "已测2次" })
        assertFalse(twice.findViewById<View>(R.id.start_exam).isEnabled)
        assertTrue(twice.findViewById<View>(R.id.exam_chance).isShown)
        assertEquals("测出你的爱秀课真实水平", twice.findViewById<TextView>(R.id.tv_level_test_text).text.toString())
    }

    @Test
    fun historyListsResultsNewestFirstAndOpensTheReport() {
        val exam = entry("13800000703", 2, 6)
        exam.toolbar.menu.performIdentifierAction(R.id.menu_exam_history, 0)
        val history = s.next(exam) as ExamHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // One row fits the screen; the newest result comes first.
        assertTrue(s.idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.tv_name) != null })
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Lv.6 中高级", "发音：very good", "流利度：wonderful"),
                listOf(R.id.tv_name, R.id.tv_pron, R.id.tv_fluency).map { first.findViewById<TextView>(it).text.toString() })
        val newest = synchronized(s.server.state()) { s.server.state().userByMobile("13800000703").tests.last().id }
        first.performClick()
        val report = shadowOf(history).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, report.component!!.className)
        assertTrue(report.getStringExtra(WebViewActivity.NORMAL_HTML)!!.contains("testid=$newest&"))
    }

    @Test
    fun examResumedAfterItsLastPartSubmitsThePointAveragesAndOpensTheReport() {
        val phone = "13800000704"
        val exam = entry(phone)
        // Part 3 answered to its end: the cached exam has no current item left.
        val test = exam.startTest(LessonExamEntity(partId = 3, lastLevel = 3, resultLevel = 4, finishExam = true,
                doneLessons = mutableListOf(LessonPagePacket(point = listOf(1, 2), score = 80), LessonPagePacket(point = listOf(1, 3), score = 91),
                        LessonPagePacket(point = listOf(5, 6), voiceResult = BaseResultModel(pronounce = 70.0, fluency = 90.0)),
                        LessonPagePacket(point = listOf(5), voiceResult = BaseResultModel(pronounce = 81.0)))))
        var report: android.content.Intent? = null
        assertTrue(s.idleUntil { report = shadowOf(test).nextStartedActivity; report != null })
        val saved = synchronized(s.server.state()) { s.server.state().userByMobile(phone).tests.single() }
        assertEquals(listOf(3.0, 85.0, 80.0, 91.0, 0.0, 75.0, 90.0),
                listOf(saved.level.toDouble(), saved.grammar, saved.vocabulary, saved.read.toDouble(), saved.hearing.toDouble(),
                        saved.pronunciation.toDouble(), saved.fluency.toDouble()))
        assertTrue(report!!.getStringExtra(WebViewActivity.NORMAL_HTML)!!.contains("testid=${saved.id}&currentLevel=0&isfrom=0&isover=1"))
        assertTrue(test.isFinishing)
        assertEquals(null, LessonCacheManager.getExamLesson(exam))
        assertTrue(s.idleUntil { exam.findViewById<TextView>(R.id.exam_finished).text == "已测1次" })
    }

    /** The level test played page by page: warm-up, levels climbing and falling by the answers, three parts, the microphone test, the submit and the report. */
    @Test
    fun levelTestPlaysItsPartsByLevelAndSubmits() {
        val phone = "13800030701"
        LessonSupport.learner(phone)
        val test = entry(phone).startTest(timeoutMs = 20_000)
        fun shown(id: Int) = test.findViewById<View>(id)?.isShown == true
        fun tap(id: Int) = test.findViewById<View>(id).performClick()
        // Each part's pages as "part:level" (0 is the warm-up), in the order they were met.
        val met = mutableListOf<String>()
        var answered: Fragment? = null
        val report = playToReport(test, 150_000) {
            val part = test.mLessonExamEntity.partId
            when {
                shown(R.id.layout_warmup_ending) -> tap(R.id.btn_start)
                shown(R.id.layout_part1_ending) -> tap(R.id.part1_continue)
                shown(R.id.layout_part2_ending) -> tap(R.id.part2_continue)
                shown(R.id.layout_part3_mic1) -> { LessonSupport.voice(loud = true); tap(R.id.btn_mic) }
                shown(R.id.btn_next) -> { LessonSupport.voice(loud = false); tap(R.id.tv_tv_to_record) }
                // The microphone test: say "hello" and stop (its button ignores a second tap within 800 ms).
                shown(R.id.layout_part3_mic2) -> test.audio_recorder?.let {
                    if (it.isPlaying) s.idleUntil(900) { false }
                    it.performClick()
                }
                else -> {
                    val p = test.supportFragmentManager.findFragmentById(R.id.container) as? BaseLessonFragment ?: return@playToReport
                    if (p === answered) return@playToReport
                    val level = p.mLessonPagePacket.level
                    // Right up to level 2 in parts 1 and 2, wrong above it; silent in part 3.
                    if (LessonSupport.answer(p, part != 3 && level <= 2)) { answered = p; met.add("$part:$level") }
                }
            }
        }
        assertEquals(listOf("1:0", "1:0", "1:1", "1:1", "1:2", "1:2", "1:2", "1:3", "1:3", "1:3", "1:3", "1:3",
                "2:1", "2:1", "2:2", "2:2", "2:2", "2:3", "2:3", "2:3", "2:3", "2:3",
                "3:0", "3:0", "3:2", "3:2", "3:2", "3:2", "3:2"), met)
        val saved = synchronized(s.server.state()) { s.server.state().userByMobile(phone).tests.single() }
        // Five misses at level 3 end parts 1 and 2 at level 2; five at level 2 end part 3 at level 1.
        assertEquals(listOf(1, 50, 0, 0), listOf(saved.level, saved.hearing, saved.pronunciation, saved.fluency))
        assertTrue(report!!.getStringExtra(WebViewActivity.NORMAL_HTML)!!.contains("testid=${saved.id}&"))
        LessonSupport.close(test)
    }

    /** Part 2 ends after ten answers at one level: two misses and a right answer, over and over, keep the learner at level 1. */
    @Test
    fun partTwoEndsAfterTenAnswersAtOneLevel() {
        val phone = "13800030703"
        LessonSupport.learner(phone)
        // Part 1 done at level 2: part 2 opens at level 1.
        val test = entry(phone).startTest(LessonExamEntity(partId = 1, resultLevel = 2), 20_000)
        val levels = mutableListOf<Int>()
        var answered: Fragment? = null
        playToReport(test, 60_000) {
            val p = test.supportFragmentManager.findFragmentById(R.id.container) as? BaseLessonFragment ?: return@playToReport
            if (p !== answered && LessonSupport.answer(p, levels.size % 3 == 2)) { answered = p; levels.add(p.mLessonPagePacket.level) }
        }
        assertEquals(List(10) { 1 }, levels)
        // A part 2 that ends at level 1 ends the test there.
        assertEquals(1, synchronized(s.server.state()) { s.server.state().userByMobile(phone).tests.single().level })
        LessonSupport.close(test)
    }

    /** Part 3 opened at level 1 serves level 1's next question, not the one just answered again. */
    @Test
    fun partThreeAtLevelOneMovesOnToTheNextQuestion() {
        val level1 = MutableList(3) { LessonPagePacket(id = 100 + it, type = 6, level = 1) }
        val exam = LessonExamEntity(partId = 3, curLesson = level1[0], doneLessons = mutableListOf(level1[0]), level1 = level1)
        assertEquals(level1[1], exam.next(View(s.app)))
    }

    /** The level test's microphone test: after five recordings its help appears, whose "try next time" keeps a retake chance and ends the test. */
    @Test
    fun micTestOffersHelpAfterFiveTries() {
        val phone = "13800030702"
        LessonSupport.learner(phone)
        // Parts 1 and 2 done: the cached exam waits at part 3's microphone test.
        val test = entry(phone).startTest(LessonExamEntity(partId = 3, curLesson = LessonPagePacket(id = 5, type = 6, level = 2)))
        LessonSupport.voice(loud = true)
        test.findViewById<View>(R.id.btn_mic).performClick()
        val help = test.findViewById<View>(R.id.tv_help)
        var playedBack = 0
        val counter = object : SingEngineLifecycles.OnSingEngineAdapter() { override fun onRecordPlayOver() { playedBack++ } }
        SingEngineManager.get().addOnResultListener(counter)
        for (tries in 1..5) {
            assertFalse(help.isShown)
            // Its button ignores a second tap within 800 ms; recording starts after a tone, the playback a second after the result.
            s.idleUntil(900) { false }
            val rec = test.audio_recorder!!
            rec.performClick()
            for (i in 1..20) if (!rec.isPlaying) LessonSupport.pass(250)
            s.idleUntil(900) { false }
            rec.performClick()
            assertTrue(s.idleUntil { test.mTestMicTimes == tries })
            LessonSupport.pass(1100)
            assertTrue(s.idleUntil { playedBack == tries })
        }
        SingEngineManager.get().removeOnResultListener(counter)
        assertTrue(help.isShown)
        help.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(test.isFinishing)
        assertTrue(LessonCacheManager.getExamLessonChance(test))
    }
}
