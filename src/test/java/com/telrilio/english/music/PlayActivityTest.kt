package com.telrilio.english.music

import android.app.Notification
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.music.RepeaterSupport.advance
import com.telrilio.english.music.RepeaterSupport.exo
import com.telrilio.english.music.RepeaterSupport.idle
import com.telrilio.english.music.RepeaterSupport.playerReports
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The repeater player screen over PlayManager and PlayService against the stand-in server.
 * ExoPlayer's playback thread is held (RepeaterSupport.bindPlayService), so its reports of playing and
 * paused are given by the test (RepeaterSupport.playerReports); what the app asks of the player is read
 * back from it at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class PlayActivityTest {
    private val pm get() = PlayManager.getInstance(RepeaterSupport.app)

    @Before
    fun setUp() {
        RepeaterSupport.loggedIn("13800000101")
        RepeaterSupport.resetPlayers()
        RepeaterSupport.bindPlayService()
        RepeaterSupport.inlineRequests()
    }

    @After
    fun tearDown() {
        RepeaterSupport.releasePlayerThread()
        pm.release()
        RepeaterSupport.backgroundRequests()
    }

    private fun open(album: Album): PlayActivity =
        Robolectric.buildActivity(PlayActivity::class.java,
                Intent(RepeaterSupport.app, PlayActivity::class.java).putExtra("album", album)).setup().get()

    private fun PlayActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun playsSkipsPausesAndRepeatsAB() {
        val album = RepeaterSupport.downloadedLong(RepeaterSupport.albums(1)[0])
        val songs = album.songList!!
        val activity = open(album)
        assertEquals(album.albumInfo!!.title, activity.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        assertEquals(songs[0].id, pm.currentSong.id)
        assertTrue(pm.currentSong.url.startsWith("/"))
        assertTrue(exo.playWhenReady)

        activity.tap(R.id.play_next)
        assertEquals(songs[1].id, pm.currentSong.id)
        activity.tap(R.id.play_pre)
        assertEquals(songs[0].id, pm.currentSong.id)

        playerReports(PlayService.STATE_STARTED)
        activity.tap(R.id.play)
        assertFalse(exo.playWhenReady)
        playerReports(PlayService.STATE_PAUSED)
        activity.tap(R.id.play)
        assertTrue(exo.playWhenReady)
        playerReports(PlayService.STATE_STARTED)

        // the track's length as PlayManager hands it on once ExoPlayer knows it
        pm.cutHelper.setDuration(10_000)
        activity.onProgress(0, 10_000)
        val seekbar = activity.findViewById<CutSeekbar>(R.id.seekbar)
        seekbar.progress = 2000
        activity.tap(R.id.play_cut)
        seekbar.progress = 4000
        activity.tap(R.id.play_cut)
        assertEquals(CutABHelper.CUTSTATUE_B, pm.cutHelper.cutStatus)
        assertEquals(2000, pm.cutHelper.cutA)
        assertEquals(4000, pm.cutHelper.cutB)
        assertEquals(2000, pm.position)
        // playback passes B: the next progress tick goes back to A
        pm.seekTo(4500)
        advance(500)
        assertTrue(pm.position in 2000 until 4000)
    }

    /** The repeater tab's player bar stops listening when the main screen goes, while the player goes on to the next part. */
    @Test
    fun playerGoesOnAfterTheMainScreenIsGone() {
        val main = Robolectric.buildActivity(com.telrilio.english.module.MainActivity::class.java).setup()
        main.get().changeTab(R.id.navigation_ishow_zone)
        idle()
        val album = RepeaterSupport.albums(1)[0]
        val activity = open(album)
        main.pause().stop().destroy()
        activity.tap(R.id.play_next)
        assertEquals(album.songList!![1].id, pm.currentSong.id)
    }

    @Test
    fun speedModeAndSleepTimer() {
        val activity = open(RepeaterSupport.albums(1)[0])

        activity.tap(R.id.play_speed)
        val speedDialog = ShadowDialog.getLatestDialog() as AlertDialog
        speedDialog.listView.performItemClick(null, 4, 4)
        speedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1.5x", activity.findViewById<TextView>(R.id.play_speed).text.toString())
        assertEquals(1.5f, exo.playbackParameters.speed)

        activity.tap(R.id.play_mode)
        assertEquals("单曲循环", activity.findViewById<TextView>(R.id.play_mode).text.toString())
        assertEquals(Rulers.RULER_SINGLE_LOOP, pm.rule)

        activity.tap(R.id.more)
        activity.mMoreDialog!!.findViewById<View>(R.id.rl_shutdown)!!.performClick()
        val timerDialog = ShadowDialog.getLatestDialog() as AlertDialog
        timerDialog.listView.performItemClick(null, 1, 1)
        timerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        advance(1000)
        assertEquals("09:59", activity.mCountDownTv!!.text.toString())
    }

    @Test
    fun notificationMediaButtonsAndStudyTimeUpload() {
        PlayManager.getInstance(RepeaterSupport.app).setNotificationAgent(NotificationPlayerController()) // as MainActivity does
        val album = RepeaterSupport.albums(1)[0]
        val songs = album.songList!!
        // a minute already played today: the next pause brings the day's total to the upload threshold
        SPUtils.getInstance("user_profile").put(UseDurationHelper.USEING_DURATION_KEY + "_" + songs[0].course_id + getReal(System.currentTimeMillis()), 60_000L)
        val activity = open(album)
        playerReports(PlayService.STATE_STARTED)

        val notification = shadowOf(RepeaterSupport.service).lastForegroundNotification
        assertEquals("${album.albumInfo!!.sort} - ${album.albumInfo!!.title}", notification.extras.getString(Notification.EXTRA_TITLE))
        notification.actions[2].actionIntent.send()
        idle()
        assertEquals(songs[1].id, pm.currentSong.id)

        playerReports(PlayService.STATE_STARTED)
        activity.tap(R.id.play)
        assertFalse(exo.playWhenReady)
        playerReports(PlayService.STATE_PAUSED)
        idle()
        val server = RepeaterSupport.server
        assertTrue(synchronized(server.state()) { server.state().userByMobile("13800000101").repeaterSeconds.values.sum() } >= 60)
    }

    /** The album list's disk reopens the player without an album: the part that plays goes on. */
    @Test
    fun reopenedPlayerGoesOnWithThePlayingPart() {
        RepeaterSupport.loggedIn("13800000111")
        val st = RepeaterSupport.server.state()
        synchronized(st) { st.grantCourse(st.userByMobile("13800000111"), 2, 365, 3, "") } // level 2 is for the exclusive course's learners
        val album = RepeaterSupport.albums(2)[0] // album 3, level 2
        open(album).tap(R.id.play_next)
        val second = album.songList!![1].id
        assertEquals(second, pm.currentSong.id)
        Robolectric.buildActivity(PlayActivity::class.java).setup()
        assertEquals(second, pm.currentSong.id)
    }

    /**
     * The player's 录音 sheet shows its three play controls with their centre icon, drops a press under a second,
     * records while the button is held and saves the recording to My recordings. (Native graphics: the legacy
     * BitmapFactory fakes a bitmap for any resource.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun followReadRecordingIsSaved() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val album = RepeaterSupport.albums(1)[0]
        val activity = open(album)
        activity.tap(R.id.record)
        idle()
        val sheet = (activity.supportFragmentManager.findFragmentByTag(RecordFragment.TAG) as RecordFragment).requireView()
        for (id in intArrayOf(R.id.playProgressBarOrigin, R.id.playProgressBarCompare, R.id.playProgressBarRecord))
            assertNotNull(ReflectionHelpers.getField<Bitmap>(sheet.findViewById<PlayProgressBar>(id), "centerIcon"))
        val button = sheet.findViewById<TextView>(R.id.record_btn)
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast())
        assertEquals("按住录音", button.text.toString())
        touch(MotionEvent.ACTION_DOWN)
        // the window manager shows the timer popup (Robolectric leaves a popup's window hidden, and a hidden Chronometer stands still)
        ReflectionHelpers.callInstanceMethod<Unit>(shadowOf(RepeaterSupport.app).latestPopupWindow.contentView.rootView.parent,
                "handleAppVisibility", ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        advance(3_000)
        touch(MotionEvent.ACTION_UP)
        assertEquals("重新录音", button.text.toString())
        sheet.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("录音保存成功", ShadowToast.getTextOfLatestToast())
        val record = CacheManager.getRecordFileCache().single()
        assertEquals(album.albumInfo!!.title, record.course_name)
        assertTrue(record.path.contains("/record/${UserManager.getUserId(activity)}/${album.albumInfo!!.type_id}_${album.albumInfo!!.id}_${pm.currentSong.id}/"))
    }
}
