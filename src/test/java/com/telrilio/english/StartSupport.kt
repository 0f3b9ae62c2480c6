package com.telrilio.english

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BasicParamsInterceptor
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.SwitchEnv
import com.qiniu.android.storage.UploadManager
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import retrofit2.Retrofit
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.lang.reflect.Method

/**
 * Shared setup of the start area's tests and of AppStart: one stand-in server per sandbox, the app
 * pointed at it before MyApp starts (StartApp), and helpers that idle the main looper while the
 * app's requests run on their own threads.
 */
object StartSupport {
    val server: StubServer by lazy { StubServer.start(0) }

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

    /** Waits for the next activity that [from] starts and brings it up. */
    fun next(from: Activity, timeoutMs: Long = 10_000): Activity {
        var intent: Intent? = null
        idleUntil(timeoutMs) { intent = shadowOf(from).nextStartedActivity; intent != null }
        val started = intent ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    fun grantStartPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    /** Logs [phone] in at the stand-in server and stores the user the way the log-in screens do. */
    fun loggedIn(phone: String): UserEntity {
        UserModel.userApi.sendCode(phone, 1).blockingFirst()
        val entity = UserModel.userApi.login(mobile = phone, login_type = 1, code = server.lastSmsCode(phone)).blockingFirst().result
        UserManager.saveUserEntity(app, entity)
        // The app's double-tap guard outlives a test in the sandbox: a tap on no button clears an earlier test's last tap.
        ButtonUtils.isFastDoubleClick(View.NO_ID)
        return entity
    }

    /** The texts of the shown TextViews under [root], in layout order. */
    fun shownTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}

/** MyApp with SwitchEnv's base URLs and the uploader stand-in pointed at the stand-in server before MyApp reads them. */
class StartApp : MyApp(), TestLifecycleApplication {
    override fun onCreate() {
        // External storage as on a device, so the app's files land in this test's own directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Free space as on a device (Robolectric's StatFs reports none), which okdownload checks before it writes a file of known length.
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        SwitchEnv().saveCurApiUrl(this, StartSupport.server.apiBase())
        SwitchEnv().saveCurWebUrl(this, StartSupport.server.webBase())
        UploadManager.setUploadUrl(StartSupport.server.state().file("upload"))
        super.onCreate()
        // EventBus's default instance outlives a test too: screens an earlier test left registered would answer.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The one HTTP client outlives a test in Robolectric's sandbox; its header interceptor must
        // read this test's log-in, not the first test's.
        client()?.interceptors()?.filterIsInstance<BasicParamsInterceptor>()?.forEach {
            BasicParamsInterceptor::class.java.getDeclaredField("context").apply { isAccessible = true }.set(it, this)
        }
    }

    private fun client() = HttpClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)?.let { client ->
        (HttpClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(client) as Retrofit).callFactory() as OkHttpClient
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    /**
     * The requests that a test's screens leave running end before the next test: sent after its
     * log-in is cleared, they would come back 402 and log that test's user out.
     */
    override fun afterTest(method: Method) {
        val calls = client()?.dispatcher() ?: return
        val end = System.currentTimeMillis() + 5_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 200) {
            if (calls.runningCallsCount() > 0) quietSince = System.currentTimeMillis()
            Thread.sleep(10)
        }
    }
}
