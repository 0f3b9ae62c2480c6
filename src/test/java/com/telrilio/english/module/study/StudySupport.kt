package com.telrilio.english.module.study

import android.app.Activity
import android.app.Application
import android.content.Intent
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
import com.telrilio.english.utils.SwitchEnv
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The study tests' stand-in server and helpers (local until the start area's shared support is in main).
 * Requests run at once on the calling thread (Rx io on the trampoline); answers reach the screens when the
 * main looper is idled.
 */
object StudySupport {
    val server: StubServer by lazy { StubServer.start(0) }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun requestsInline() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The activity that [from] started, brought up. */
    fun next(from: Activity): Activity {
        idle()
        val started = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /**
     * Logs [phone] in at the stand-in server and stores the user the way the log-in screens do, also where the
     * one HttpClient of the test process reads the token: in the application of the test that built it.
     */
    fun loggedIn(phone: String): UserEntity {
        UserModel.userApi.sendCode(phone, 1).blockingFirst()
        val entity = UserModel.userApi.login(mobile = phone, login_type = 1, code = server.lastSmsCode(phone)).blockingFirst().result
        UserManager.saveUserEntity(app, entity)
        val retrofit = HttpClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(HttpClient.getInstance()) as Retrofit
        (retrofit.callFactory() as OkHttpClient).interceptors().filterIsInstance<BasicParamsInterceptor>()
                .forEach { UserManager.saveUserEntity(it.context, entity) }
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

/** MyApp with SwitchEnv's base URLs pointed at the stand-in server before MyApp reads them. */
class StudyApp : MyApp() {
    override fun onCreate() {
        SwitchEnv().saveCurApiUrl(this, StudySupport.server.apiBase())
        SwitchEnv().saveCurWebUrl(this, StudySupport.server.webBase())
        super.onCreate()
    }
}
