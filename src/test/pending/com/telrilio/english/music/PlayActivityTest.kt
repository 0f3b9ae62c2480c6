package com.telrilio.english.music

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.telrilio.english.R
import com.telrilio.english.music.RepeaterSupport.idleUntil
import com.telrilio.english.music.RepeaterSupport.play
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The repeater player screen (J16) over PlayManager and PlayService (J17) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = RepeaterApp::class)
class PlayActivityTest {
    private val pm get() = PlayManager.getInstance(RepeaterSupport.app)

    @Before
    fun setUp() {
        RepeaterSupport.loggedIn("13800000101")
        RepeaterSupport.resetPlayers()
        RepeaterSupport.bindPlayService()
    }

    @After
    fun tearDown() = pm.release()

    private fun open(album: Album): PlayActivity =
        Robolectric.buildActivity(PlayActivity::class.java,
                Intent(RepeaterSupport.app, PlayActivity::class.java).putExtra("album", album)).setup().get()

    @Test
    fun playsPausesSkipsAndLoopsAB() {
        val album = RepeaterSupport.downloadedLong(RepeaterSupport.albums(1)[0])
        val activity = open(album)
        assertEquals(album.albumInfo!!.title, activity.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        // playback runs on ExoPlayer's own clock: act in the same main-looper turn that saw it playing
        assertTrue(idleUntil { pm.isPlaying })
        assertTrue(pm.currentSong.url.startsWith("/"))
        val before = pm.currentSong
        assertTrue(whilePlaying { activity.findViewById<ImageView>(R.id.play_next).performClick() })
        assertTrue(idleUntil { pm.currentSong != before })

        assertTrue(whilePlaying { activity.findViewById<ImageView>(R.id.play).performClick() })
        assertTrue(idleUntil { pm.isPaused })

        // A-B while paused: A at 2 s, B at 4 s, and the second mark jumps back to A
        val seekbar = activity.findViewById<CutSeekbar>(R.id.seekbar)
        seekbar.progress = 2000
        activity.findViewById<ImageView>(R.id.play_cut).performClick()
        seekbar.progress = 4000
        activity.findViewById<ImageView>(R.id.play_cut).performClick()
        assertEquals(CutABHelper.CUTSTATUE_B, pm.cutHelper.cutStatus)
        assertEquals(2000, pm.cutHelper.cutA)
        assertEquals(4000, pm.cutHelper.cutB)
        assertTrue(idleUntil { pm.position in 2000..2100 })

        activity.findViewById<ImageView>(R.id.play).performClick()
        assertTrue(idleUntil { !pm.isPaused })
    }

    private fun whilePlaying(action: () -> Unit) = idleUntil { pm.isPlaying.also { if (it) action() } }

    @Test
    fun speedModeAndSleepTimer() {
        val activity = open(RepeaterSupport.albums(1)[0])
        assertTrue(idleUntil { pm.currentSong != null })

        activity.findViewById<TextView>(R.id.play_speed).performClick()
        val speedDialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        speedDialog.listView.performItemClick(null, 4, 4)
        speedDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("1.5x", activity.findViewById<TextView>(R.id.play_speed).text.toString())

        activity.findViewById<TextView>(R.id.play_mode).performClick()
        assertEquals("单曲循环", activity.findViewById<TextView>(R.id.play_mode).text.toString())
        assertEquals(Rulers.RULER_SINGLE_LOOP, pm.rule)

        activity.findViewById<TextView>(R.id.more).performClick()
        activity.mMoreDialog!!.findViewById<android.view.View>(R.id.rl_shutdown)!!.performClick()
        val timerDialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        timerDialog.listView.performItemClick(null, 1, 1)
        timerDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        play(1200)
        assertEquals("09:59", activity.mCountDownTv!!.text.toString())
    }

    @Test
    fun studyTimeIsUploadedWhenPlaybackPauses() {
        val album = RepeaterSupport.albums(1)[0]
        val song = album.songList!![0]
        // a minute already played today: the next pause brings the day's total over the upload threshold
        SPUtils.getInstance("user_profile").put(UseDurationHelper.USEING_DURATION_KEY + "_" + song.course_id + getReal(System.currentTimeMillis()), 60_000L)
        val activity = open(album)
        assertTrue(idleUntil { pm.isPlaying })
        play(500)
        activity.findViewById<ImageView>(R.id.play).performClick()
        val server = RepeaterSupport.server
        assertTrue(idleUntil { synchronized(server.state()) { server.state().userByMobile("13800000101").repeaterSeconds.values.sum() } >= 60 })
    }
}
