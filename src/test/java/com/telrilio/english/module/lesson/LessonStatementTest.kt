package com.telrilio.english.module.lesson

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.module.lesson.LessonSupport.learner
import com.telrilio.english.module.lesson.LessonSupport.lessonTab
import com.telrilio.english.module.lesson.LessonSupport.openTopic
import com.telrilio.english.module.lesson.LessonSupport.page
import com.telrilio.english.module.lesson.LessonSupport.pass
import com.telrilio.english.module.lesson.LessonSupport.playThrough
import com.telrilio.english.module.lesson.LessonSupport.s
import com.telrilio.english.module.lesson.LessonSupport.voice
import com.telrilio.english.module.lesson.question.sound.StatementFragment
import com.telrilio.english.widget.RecordRippleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The courseware statement pages (type 100) of topic 1001: reading a sentence aloud for a coin, and the original text bought with coins. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonStatementTest {
    private var lastTap = 0L
    private val frame = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))

    /** Lets time pass with drawn frames (the recorder's zoom-in runs on them) until [cond] holds; a timeout names the page's state. */
    private fun passUntil(player: NormalLessonActivity, cond: () -> Boolean) {
        if (s.idleUntil(30_000) { pass(100); player.window.decorView.draw(frame); cond() }) return
        val p = page(player)
        fail("page ${p?.javaClass?.simpleName}" + ((p as? StatementFragment)?.run {
            " state $curState finished $mFinished suspended $mProcessSuspend/$mSuspendState origin $mPauseByOrigin playing ${mPlayList.playingIndex}"
        } ?: ""))
    }

    /** The statement page now shown, once it plays (the player's earlier page has gone). */
    private fun statementPage(player: NormalLessonActivity, not: StatementFragment? = null): StatementFragment {
        passUntil(player) { (page(player) as? StatementFragment)?.let { it !== not && !it.mFinished } == true }
        return page(player) as StatementFragment
    }

    /** The recorder takes no second tap within 800 ms of the device's wall clock: that much real time goes by while the lesson's clock stands, so no sentence plays out meanwhile. */
    private fun untilTapTaken() = Thread.sleep(maxOf(0L, 900 - (System.currentTimeMillis() - lastTap)))

    /** Records a reading of the current sentence on [p] as the learner does while it plays: tap the recorder, speak, tap again. */
    private fun read(player: NormalLessonActivity, p: StatementFragment) {
        val rec = p.requireView().findViewById<RecordRippleView>(R.id.audio_recorder)
        untilTapTaken()
        passUntil(player) { p.curState == 1 }
        rec.performClick()
        lastTap = System.currentTimeMillis()
        passUntil(player) { rec.isPlaying }
        pass(1500)
        untilTapTaken()
        rec.performClick()
        lastTap = System.currentTimeMillis()
        // The result is in once the recording plays back or the sentence plays again.
        passUntil(player) { p.curState == 3 || p.curState == 1 }
    }

    /** Opens the see-origin sheet from the player's "查看原文" button. */
    private fun openOrigin(player: NormalLessonActivity, p: StatementFragment): TextView {
        player.findViewById<View>(R.id.tv_original).performClick()
        assertTrue(p.mBottomSheetDialog!!.isShowing)
        return p.btn_coin!!
    }

    @Test
    fun rightReadingEarnsACoinSilentOneNone() {
        val u = learner("13800050001")
        val shell = lessonTab()
        val player = openTopic(shell)
        val p = statementPage(player)
        voice(loud = false)
        read(player, p)
        assertEquals(0 to 0, player.mLessonEntity.totalCoins to p.mLessonPagePacket.coin)
        voice(loud = true)
        read(player, p)
        assertEquals(1 to 1, player.mLessonEntity.totalCoins to p.mLessonPagePacket.coin)

        voice(loud = false)
        playThrough(player)
        val summary = s.next(player) as SummaryActivity
        // The reading coin is the summary's recording row; the server adds it to three right choices' 12.
        val rows = s.shownTexts(summary.findViewById(R.id.list_coin))
        assertEquals("1", rows[rows.indexOf("主动录音") + 1])
        assertEquals(13, synchronized(s.server.state()) { u.coins })
        LessonSupport.close(summary, player, shell)
    }

    @Test
    fun originalTextCostsHundredCoins() {
        val u = learner("13800050002")
        synchronized(s.server.state()) { u.coins = 99 }
        s.loggedIn("13800050002")
        val shell = lessonTab()
        val player = openTopic(shell)
        // With 99 coins the buy button is greyed out and a tap on it buys nothing.
        val first = statementPage(player)
        var buy = openOrigin(player, first)
        assertEquals(Color.parseColor("#B2B4BA"), buy.currentTextColor)
        buy.performClick()
        assertEquals(View.GONE, first.tv_origin!!.visibility)
        assertEquals(99, player.mLessonEntity.totalCoins)
        first.mBottomSheetDialog!!.dismiss()
        // A right reading brings the total to 100: the next statement page sells the original.
        voice(loud = true)
        read(player, first)
        voice(loud = false)
        val second = statementPage(player, first)
        buy = openOrigin(player, second)
        assertEquals(Color.WHITE, buy.currentTextColor)
        buy.performClick()
        val origin = second.tv_origin!!
        assertTrue(origin.isShown)
        assertEquals(second.mLessonPagePacket.statements!![second.mOriginIndex].text, origin.text.toString())
        assertEquals(0 to true, player.mLessonEntity.totalCoins to player.mLessonEntity.canSeeOrigin)
        second.mBottomSheetDialog!!.dismiss()

        playThrough(player)
        val summary = s.next(player) as SummaryActivity
        val rows = s.shownTexts(summary.findViewById(R.id.list_coin))
        assertEquals("-100", rows[rows.indexOf("查看原文") + 1])
        // The server spends the 100: 99 - 100 + 12 for the right choices + 1 for the reading.
        assertEquals(12, synchronized(s.server.state()) { u.coins })
        LessonSupport.close(summary, player, shell)
    }
}
