/*
 * Exercises the app's HTTP plumbing under Robolectric, with PlumbingApp saving the StubServer's
 * API base ahead of MyApp.onCreate. Most tests push a Gson-built HttpResult envelope into a
 * BaseSubscriber, or hand it a Throwable through onError, and check the toast, dialog, logout or
 * started activity that follows. headersSent runs BasicParamsInterceptor in an OkHttp chain that
 * answers locally. The login tests first store a UserEntity through UserManager, and both the
 * token header and isLogin read that stored user.
 */
package com.telrilio.english.http

import android.app.AlertDialog
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import com.melmemex.widget.ProgressDialog
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.user.bean.TokenInfo
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.bean.UserInfo
import com.telrilio.english.utils.SwitchEnv
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import stubserver.StubServer
import java.net.UnknownHostException

/** MyApp pointed at a stand-in server before it reads the base URLs. */
class PlumbingApp : MyApp() {
    override fun onCreate() {
        SwitchEnv().saveCurApiUrl(this, HttpPlumbingTest.server.apiBase())
        super.onCreate()
    }
}

/** BaseSubscriber's outcomes, the header interceptor and UserManager's login state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlumbingApp::class)
class HttpPlumbingTest {
    companion object {
        /**
         * One server, created on first access and reused afterwards, so state a test sets on it,
         * such as new_version_code, stays there for any test that runs later.
         */
        val server: StubServer by lazy { StubServer.start(0) }
    }

    /**
     * A getter, not a stored value: each access asks MyApp for its current instance, so it names
     * the application of the running test.
     */
    private val app get() = MyApp.getInstance()

    private class Recorder(dialog: ProgressDialog? = null) : BaseSubscriber<String>(dialog) {
        val results = mutableListOf<String?>()
        override fun onSuccess(data: String?) { results.add(data) }
    }

    /**
     * The result argument is raw JSON pasted into the text: the default "null" gives a null
     * result, and "\"hello\"" gives the string hello. The message is placed between quotes
     * unescaped.
     */
    private fun envelope(code: Int, message: String, result: String = "null"): HttpResult<String> =
        Gson().fromJson("""{"code":$code,"message":"$message","result":$result}""",
            object : TypeToken<HttpResult<String>>() {}.type)

    private fun user(token: String) = UserEntity(UserInfo("7", "u7", "13800000000", "li", null, 1, null, null, 0, "1"),
        TokenInfo(token), null, null, null, null, null, null, null)

    private fun headersSent(): Request {
        var sent: Request? = null
        OkHttpClient.Builder().addInterceptor(BasicParamsInterceptor(app)).addInterceptor { chain ->
            sent = chain.request()
            // Returning a built Response here ends the chain, so nothing is sent to localhost;
            // close() then releases the "{}" body.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
        }.build().newCall(Request.Builder().url("http://localhost/user/user/get").build()).execute().close()
        // execute() runs both interceptors on this thread before it returns, so sent is already
        // set.
        return sent!!
    }

    @Test
    fun successReachesOnSuccessAndTheDialogClosesOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var dismissals = 0
        val dialog = object : ProgressDialog(activity) {
            override fun dismiss() { dismissals++; super.dismiss() }
        }
        val showing = mutableListOf<Boolean>()
        val subscriber = object : BaseSubscriber<String>(dialog) {
            // Records whether the dialog is still showing at the moment onSuccess runs; the list
            // must end as [true].
            override fun onSuccess(data: String?) { showing.add(dialog.isShowing); assertEquals("hello", data) }
        }
        Observable.just(envelope(200, "ok", "\"hello\"")).subscribe(subscriber)
        // An error arriving after completion must not dismiss the dialog again, which the count of
        // 1 below checks.
        subscriber.onError(UnknownHostException())

        assertEquals(listOf(true), showing)
        assertFalse(dialog.isShowing)
        assertEquals(1, dismissals)
    }

    @Test
    fun apiErrorShowsTheServerMessage() {
        val recorder = Recorder()
        Observable.just(envelope(400, "手机号格式错误")).subscribe(recorder)
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast())
        assertTrue(recorder.results.isEmpty())
    }

    @Test
    fun tokenInvalidLogsOutAndOpensTheLoginChoice() {
        UserManager.saveUserEntity(app, user("stale"))
        Observable.just(envelope(402, "登录已失效")).subscribe(Recorder())
        // Runs the work posted to the main looper, so the toast, the logout and the activity start
        // can be read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.tokenInvalid), ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.isLogin(app))
        assertEquals("com.telrilio.english.module.StudyLearnActivity",
            shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun forcedUpdateAsksForTheNewVersion() {
        server.state().config.new_version_code = 101
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        Observable.just(envelope(205, "请更新到最新版本")).subscribe(Recorder())

        val end = System.currentTimeMillis() + 10_000
        // The dialog appears only after background work posts back to the main thread, so each
        // round sleeps 20 ms and idles the main looper, for at most 10 seconds.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val asked = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
        assertTrue(asked?.isShowing == true)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun transportErrorsBecomeToasts() {
        // Each call uses a fresh Recorder and reads the newest toast, so each assertion below
        // checks the mapping of one error.
        fun toastFor(e: Throwable): String? { Recorder().onError(e); return ShadowToast.getTextOfLatestToast() }
        fun http(code: Int) = HttpException(retrofit2.Response.error<Any>(code,
            ResponseBody.create(MediaType.parse("application/json"), "")))

        assertEquals(app.getString(R.string.check_network), toastFor(UnknownHostException()))
        assertEquals(app.getString(R.string.server_exception), toastFor(http(500)))
        assertEquals("服务器拒绝请求", toastFor(http(403)))
        assertEquals(app.getString(R.string.jsonParseException), toastFor(JsonParseException("bad")))
    }

    @Test
    fun tokenHeaderOnlyWhenLoggedIn() {
        val anonymous = headersSent()
        // With no stored user the token header is left out, while app-os and api-version are still
        // sent.
        assertNull(anonymous.header("token"))
        assertEquals("Android", anonymous.header("app-os"))
        assertEquals("12", anonymous.header("api-version"))

        UserManager.saveUserEntity(app, user("tk-7"))
        assertEquals("tk-7", headersSent().header("token"))
    }

    @Test
    fun loginStateFollowsTheStoredToken() {
        // A user saved with this token is treated as absent: isLogin is false and getUserEntity
        // returns null.
        UserManager.saveUserEntity(app, user(""))
        assertFalse(UserManager.isLogin(app))
        assertNull(UserManager.getUserEntity(app))

        UserManager.saveUserEntity(app, user("tk-7"))
        assertTrue(UserManager.isLogin(app))
        assertEquals("7", UserManager.getUserId(app))
        assertTrue(UserManager.isBindPhone(app))
        assertFalse(UserManager.isBindWeChat(app))
    }
}
