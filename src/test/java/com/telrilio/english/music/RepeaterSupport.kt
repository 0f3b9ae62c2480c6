package com.telrilio.english.music

import com.telrilio.english.StartSupport
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.repeater.RepeaterModel
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.utils.SwitchEnv
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The repeater tests' stand-in server, logged-in user and bound PlayService. */
object RepeaterSupport {
    val server: StubServer get() = StartSupport.server

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Idles the main looper until done() holds or the time is up. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of real and looper time pass. */
    fun play(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    /** Stores a server user for [phone] the way the log-in screens do. */
    fun loggedIn(phone: String) {
        val token = server.tokenFor(phone)
        val id = synchronized(server.state()) { server.state().userByMobile(phone).id }
        val json = """{"userInfo":{"id":"$id","mobile":"$phone"},"userTokenInfo":{"token":"$token"},
            "UserPermissionInfo":{"repeater_permission":"1"}}"""
        UserManager.saveUserEntity(app, Gson().fromJson(json, UserEntity::class.java))
    }

    /**
     * Drops the process-wide PlayManager and the shared ExoPlayer cache of an earlier test: Robolectric gives
     * each test a new application and new app folders, which those singletons would outlive.
     */
    fun resetPlayers() {
        PlayManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        VideoCache::class.java.getDeclaredField("sDownloadCache").apply { isAccessible = true }.let {
            (it.get(null) as com.google.android.exoplayer2.upstream.cache.SimpleCache?)?.release()
            it.set(null, null)
        }
    }

    /** bindService answers with a PlayService that Robolectric created (it does not start services itself). */
    fun bindPlayService() {
        val service = Robolectric.buildService(PlayService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayService::class.java), service.onBind(null))
    }

    /**
     * Marks the album downloaded with ten-second files (the server's one-second mp3 ten times over) where
     * the download service puts them, so that the player plays local files long enough to act on.
     */
    fun downloadedLong(album: Album): Album {
        album.songList!!.forEach { song ->
            val bytes = java.net.URL(song.url).readBytes()
            val file = com.telrilio.english.module.repeater.getRepeaterResourceFile(album.albumInfo,
                    com.melmemex.utils.FileUtils.getFileName(song.url))
            file.parentFile!!.mkdirs()
            file.outputStream().use { out -> repeat(10) { out.write(bytes) } }
        }
        return album
    }

    /** The albums of a repeater level as the server lists them. */
    fun albums(levelId: Int): List<Album> = RepeaterModel.repeaterApi.getRepeaterUnitList(levelId, 1).blockingFirst().result!!.lists!!
}

/** MyApp with SwitchEnv pointed at the stand-in server before MyApp reads it. */
class RepeaterApp : MyApp() {
    override fun onCreate() {
        SwitchEnv().saveCurApiUrl(this, RepeaterSupport.server.apiBase())
        SwitchEnv().saveCurWebUrl(this, RepeaterSupport.server.webBase())
        super.onCreate()
    }
}
