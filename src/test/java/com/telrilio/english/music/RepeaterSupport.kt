package com.telrilio.english.music

import com.telrilio.english.StartSupport
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.repeater.RepeaterModel
import com.telrilio.english.module.user.bean.UserEntity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The repeater tests' stand-in server, logged-in user and bound PlayService. */
object RepeaterSupport {
    val server: StubServer get() = StartSupport.server

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs what is due on the main looper now, without moving the clock. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves Robolectric's clock by [ms], running what falls due on the main looper. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /**
     * Requests made on RxJava's io scheduler run at once on the calling thread, so an answer of the
     * in-process server is in before the call returns (undone by [backgroundRequests]).
     */
    fun inlineRequests() = io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.schedulers.Schedulers.trampoline() }

    fun backgroundRequests() = io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null)

    /** Stores a server user for [phone] the way the log-in screens do. */
    fun loggedIn(phone: String) {
        val token = server.tokenFor(phone)
        val id = synchronized(server.state()) { server.state().userByMobile(phone).id }
        val json = """{"userInfo":{"id":"$id","mobile":"$phone"},"userTokenInfo":{"token":"$token"},
            "UserPermissionInfo":{"repeater_permission":"1"}}"""
        val entity = Gson().fromJson(json, UserEntity::class.java)
        UserManager.saveUserEntity(app, entity)
    }

    /**
     * Drops the process-wide PlayManager, study-time upload state and the shared ExoPlayer cache of an earlier test: Robolectric gives
     * each test a new application and new app folders, which those singletons would outlive.
     */
    fun resetPlayers() {
        UseDurationHelper.disposable = null
        UseDurationHelper.startTimeInfo = null
        PlayManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        VideoCache::class.java.getDeclaredField("sDownloadCache").apply { isAccessible = true }.let {
            (it.get(null) as com.google.android.exoplayer2.upstream.cache.SimpleCache?)?.release()
            it.set(null, null)
        }
    }

    /**
     * bindService answers with a PlayService that Robolectric created (it does not start services itself).
     * Its ExoPlayer is made at once and its playback thread held, so that nothing the player does on its
     * own threads reaches the app while a test runs; what the app asks of it still shows at once.
     */
    fun bindPlayService() {
        service = Robolectric.buildService(PlayService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayService::class.java), service.onBind(null))
        service.startPlayer(server.webBase())
        shadowOf(exo.playbackLooper).pause()
        idle()
    }

    /** Lets the held playback thread go, so that the player can be released. */
    fun releasePlayerThread() = shadowOf(exo.playbackLooper).unPause()

    lateinit var service: PlayService

    /** The service's ExoPlayer: its play-when-ready, speed and position change at once when the app asks. */
    val exo: com.google.android.exoplayer2.SimpleExoPlayer
        get() = PlayService::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }
                .get(service) as com.google.android.exoplayer2.SimpleExoPlayer

    /**
     * Stands in for ExoPlayer's own report of [state] (PlayService.STATE_*), which comes on ExoPlayer's
     * threads at no fixed point of Robolectric's clock.
     */
    fun playerReports(state: Int) {
        PlayService::class.java.getDeclaredMethod("setPlayerState", Int::class.java).apply { isAccessible = true }
                .invoke(service, state)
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
