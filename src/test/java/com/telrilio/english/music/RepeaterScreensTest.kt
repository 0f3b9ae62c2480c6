/*
 * Drives the repeater screens under Robolectric as a logged-in user, from the main screen's tabs
 * down to the album list, its download service and the recordings list. setUp stores the user,
 * drops player singletons left by an earlier test and makes RxJava io requests answer before the
 * call returns; tearDown undoes only that last step. Each test opens MainActivity on a tab through
 * main(), clicks rows it reaches through row(), and follows the activity or service Robolectric
 * recorded as started by building it from that recorded intent. The download test swaps
 * okdownload's executor, and for a while its callback handler, so that downloads and their
 * callbacks happen inline. The recording tests write cache files and register them with
 * ShadowMediaPlayer so that playback has a length to run to.
 */
package com.telrilio.english.music

import com.telrilio.english.StartApp
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.liulishuo.okdownload.OkDownload
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.IshowZoneFragment
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.repeater.RepeaterDownloadService
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import com.telrilio.english.module.repeater.checkCourseExists
import com.telrilio.english.module.repeater.getRepeaterCourseDocument
import com.telrilio.english.music.RepeaterSupport.advance
import com.telrilio.english.music.RepeaterSupport.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/** The iShow zone tab, the repeater menu, album list and downloads, and My recordings, from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class RepeaterScreensTest {
    @Before
    fun setUp() {
        RepeaterSupport.loggedIn("13800000101")
        RepeaterSupport.resetPlayers()
        RepeaterSupport.inlineRequests()
    }

    /**
     * RxJavaPlugins holds its handler statically, so tearDown restores the io scheduler and later
     * tests in the process do not inherit the inline requests.
     */
    @After
    fun tearDown() = RepeaterSupport.backgroundRequests()

    /**
     * setup() takes the activity through create, start, resume and visible; the tab is then
     * switched by its navigation item id, and idle runs what that posted, so the tab's list is
     * loaded before the test looks.
     */
    private fun main(tab: Int): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.changeTab(tab); idle() }

    /** Row [i] of the list, laid out first if the screen has not drawn it yet. */
    private fun RecyclerView.row(i: Int): View {
        // A row has no view holder until the list is laid out, so the list is measured and laid
        // out at 1080 by 1920, which binds the rows that fit; a row beyond that height would still
        // give null and fail the !! below.
        if (findViewHolderForAdapterPosition(i) == null) {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun ishowZoneTabListsRepeaterLevelsAndOpensAllowedOne() {
        val main = main(R.id.navigation_ishow_zone)
        val zone = main.supportFragmentManager.fragments.filterIsInstance<IshowZoneFragment>().single()
        assertEquals("复读机", zone.requireView().findViewById<TabLayout>(R.id.tab_ishow_zone).getTabAt(0)!!.text)
        val grid = zone.requireView().findViewById<RecyclerView>(R.id.list_repeater)
        assertEquals(2, grid.adapter!!.itemCount)

        // Row 1 is a level the user may not open, so the app shows a toast and starts nothing; row
        // 0 then starts the album list with its level as the "data" extra, whose id is 1.
        grid.row(1).performClick()
        assertEquals("没有课程权限！请联系校区老师开通", ShadowToast.getTextOfLatestToast())
        grid.row(0).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MusciListActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getParcelableExtra<RepeaterMenuEntity>("data")!!.id)
    }

    @Test
    fun albumListDownloadsAnAlbum() {
        // the manifest's okdownload provider (Robolectric makes no providers itself); its dispatcher runs each
        // download on the calling thread, so the album is in when the service returns
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider::class.java)
        // The field is private, so it is made accessible before set; OkDownload.with() gives one
        // shared instance, so both calls reach the same dispatcher.
        OkDownload.with().downloadDispatcher().javaClass.getDeclaredField("executorService").apply { isAccessible = true }
                .set(OkDownload.with().downloadDispatcher(), InlineExecutor())
        RepeaterSupport.albums(1).forEach { getRepeaterCourseDocument(it.albumInfo).deleteRecursively() } // not downloaded yet
        val menu = RepeaterMenuEntity(1, "晨读一级", null, 1)
        val list = Robolectric.buildActivity(MusciListActivity::class.java,
                Intent(RepeaterSupport.app, MusciListActivity::class.java).putExtra("data", menu)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = rows.adapter as MusicAdapter
        assertEquals(2, adapter.data.size)
        // With the album folders deleted above, the first album's status reads 0 here and 2 once
        // its download has run.
        assertEquals(0, adapter.data[0].downloadInfo!!.downloadStatus)

        // Clicking only starts the download service, and Robolectric records the intent without
        // running it, so the test builds the service from that intent and delivers one start
        // command.
        rows.row(0).findViewById<View>(R.id.layout_download).performClick()
        val intent = shadowOf(RepeaterSupport.app).nextStartedService
        Robolectric.buildService(RepeaterDownloadService::class.java, intent).create().startCommand(0, 1)
        // Runs the callbacks okdownload posted to the main looper during the inline download,
        // before the status and row are checked.
        idle()
        val album = adapter.data[0]
        assertEquals(2, album.downloadInfo!!.downloadStatus)
        assertTrue(checkCourseExists(album))
        assertFalse(rows.row(0).findViewById<View>(R.id.layout_download).isEnabled)
        // a one-file album is done when its one file is; okdownload's callbacks reach the service while the file
        // comes in, as on a device (posted, they would all come after the inline download)
        val transmit = OkDownload.with().callbackDispatcher().dispatch()
        // okdownload's callback dispatcher sends each callback through this private main-thread
        // handler.
        val uiHandler = transmit.javaClass.getDeclaredField("uiHandler").apply { isAccessible = true }
        val posting = uiHandler.get(transmit)
        // Handler's post and send methods all end in sendMessageAtTime, so overriding only it
        // makes each callback run at once on the calling thread; returning true reports the
        // message as sent.
        uiHandler.set(transmit, object : Handler(Looper.getMainLooper()) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = true.also { dispatchMessage(msg) }
        })
        // The finally puts the original handler back even if the click or the service throws, so
        // code run later in the process sees posted callbacks again.
        try {
            rows.row(1).findViewById<View>(R.id.layout_download).performClick()
            Robolectric.buildService(RepeaterDownloadService::class.java, shadowOf(RepeaterSupport.app).nextStartedService).create().startCommand(0, 1)
        } finally {
            uiHandler.set(transmit, posting)
        }
        // The second album reaches 2 within the same service start, with no idle in between,
        // because its callbacks ran inline.
        assertEquals(2, adapter.data[1].downloadInfo!!.downloadStatus)
    }

    @Test
    fun myRecordingsPlayAndDelete() {
        val uid = UserManager.getUserId(RepeaterSupport.app)
        // Two 16-byte recordings, one per file; the records below get ids 100 and 101 in file
        // order, so the second file has id 101.
        val files = (1..2).map { n ->
            File(CacheManager.getCacheRecordPath(uid.toInt(), 1, 1, n.toLong()), "$n.aac").apply { writeBytes(ByteArray(16)) }
        }
        files.forEachIndexed { n, f ->
            CacheManager.cacheRecordFile(Record(100L + n, f.path, 1000, "1", 1, "Morning 1", uid))
            // Gives each file a length of 1000 ms and no preparing delay, so moving the clock by
            // 1000 ms below takes playback to the end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        val me = main(R.id.navigation_me)
        me.findViewById<View>(R.id.layout_my_record).performClick()
        val started = shadowOf(me).nextStartedActivity
        val records = Robolectric.buildActivity(RecordListActivity::class.java, started).setup().get()
        val rows = records.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, rows.adapter!!.itemCount)

        // newest first: row 0 is the second file; it plays through player.Player to its end
        rows.row(0).findViewById<View>(R.id.playerbtn).performClick()
        idle()
        // playingId holds the id of the row being played, 101 for the newest; after the clock
        // passes the file's 1000 ms it reads -1 again.
        assertEquals(101L, records.mRecordAdapter.playingId)
        advance(1000)
        assertEquals(-1L, records.mRecordAdapter.playingId)

        // The toolbar's delete action, then checking row 0 (id 101), then the delete button and
        // the dialog's positive button remove that recording's file and cache entry, leaving only
        // id 100.
        records.findViewById<androidx.appcompat.widget.Toolbar>(R.id.lib_toolbar).menu.performIdentifierAction(R.id.delete, 0)
        rows.row(0).findViewById<View>(R.id.check).performClick()
        records.chooseDelete!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the confirmed delete posted to the main looper before the file, the cache and
        // the list are checked.
        idle()
        assertFalse(files[1].exists())
        assertEquals(listOf(100L), CacheManager.getRecordFileCache().map { it.id })
        assertEquals(1, rows.adapter!!.itemCount)
    }

    /** My recordings name each recording's level from the level list that the repeater tab loaded. */
    @Test
    fun myRecordingsNameTheLevel() {
        val uid = UserManager.getUserId(RepeaterSupport.app)
        val file = File(CacheManager.getCacheRecordPath(uid.toInt(), 1, 1, 1), "1.aac").apply { writeBytes(ByteArray(16)) }
        CacheManager.cacheRecordFile(Record(100L, file.path, 1000, "1", 1, "Morning 1", uid))
        // Starting on the zone tab and only then switching to Me is what has the level list
        // loaded; the record holds level 1, which its row shows by that level's name.
        val main = main(R.id.navigation_ishow_zone)
        main.changeTab(R.id.navigation_me)
        main.findViewById<View>(R.id.layout_my_record).performClick()
        val records = Robolectric.buildActivity(RecordListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("晨读一级", records.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.type).text.toString())
    }

    /**
     * Runs each task on the caller before execute returns and keeps no queue, so shutdownNow has
     * nothing to hand back, awaitTermination returns true at once and isShutdown always reads
     * false.
     */
    private class InlineExecutor : AbstractExecutorService() {
        override fun execute(command: Runnable) = command.run()
        override fun shutdown() {}
        override fun shutdownNow(): MutableList<Runnable> = mutableListOf()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
    }
}
