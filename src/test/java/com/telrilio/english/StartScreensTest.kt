/*
 * Drives the app's first screens in Robolectric against the StubServer that StartSupport starts.
 * It covers the splash routing by permissions and stored log-in, the SMS code log-in and its
 * wrong-code path, a WeChat log-in that then binds a phone, and the environment switch of a
 * debuggable build. Each test builds its first activity, taps views, then calls StartSupport.next
 * to wait for the Intent that screen starts and bring up that activity, so a flow moves from
 * screen to screen as on a device. SMS codes are read back from the server with lastSmsCode, and
 * results are checked in UserManager's stored log-in and in the server's state.
 */
package com.telrilio.english

import android.Manifest
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.TextView
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.SplashActivity
import com.telrilio.english.module.StudyLearnActivity
import com.telrilio.english.module.user.CodeActivity
import com.telrilio.english.module.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import android.content.pm.ApplicationInfo
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.telrilio.english.http.HttpClient
import com.telrilio.english.utils.SwitchEnv
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Splash routing and the SMS log-in, from the launcher on. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class StartScreensTest {
    /**
     * The StubServer behind s.server is created lazily once in StartSupport and is shared by every
     * test in the sandbox, so each test below uses its own phone number and reads only that user's
     * record.
     */
    private val s = StartSupport

    @Test
    fun newUserLandsOnLoginChoice() {
        // Permissions are granted before the splash is built, and no user is stored, so the
        // expected route is the log-in choice screen.
        s.grantStartPermissions()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(s.next(splash) is StudyLearnActivity)
        // The splash must close itself after routing, so Back does not return to it.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun userWithPhoneLandsOnMain() {
        // loggedIn runs a real send-code and log-in at the server and stores the result before the
        // splash starts, so the splash finds a stored user with a phone.
        s.loggedIn("13800000101")
        s.grantStartPermissions()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(s.next(splash) is MainActivity)
    }

    @Test
    fun deniedPermissionsAskAgain() {
        // No permissions are granted, and the denial is delivered straight to
        // onRequestPermissionsResult with every entry PERMISSION_DENIED.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        splash.onRequestPermissionsResult(100, perms, IntArray(perms.size) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The message is compared with the app's own string resource rather than a literal, so the
        // check follows any change to that text.
        assertEquals(splash.getString(R.string.request_permissions_fail), org.robolectric.Shadows.shadowOf(dialog).message.toString())
    }

    @Test
    fun smsLogInReachesMain() {
        val phone = "13800000102"
        val choice = Robolectric.buildActivity(StudyLearnActivity::class.java).setup().get()
        choice.findViewById<TextView>(R.id.btn_mobile).performClick()
        // next fails with an AssertionError if the tap started nothing within 10 seconds, and the
        // cast fails if it started another screen.
        val login = s.next(choice) as LoginActivity
        val send = login.findViewById<TextView>(R.id.btn_sendCode)
        // The send button starts disabled and must turn enabled once the phone box holds a number.
        assertFalse(send.isEnabled)
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        assertTrue(send.isEnabled)
        send.performClick()
        val code = s.next(login) as CodeActivity
        // The code comes from the server's record of the last SMS sent to this number, so the test
        // needs no fixed code.
        code.findViewById<EditText>(R.id.et_code).setText(s.server.lastSmsCode(phone))
        assertTrue(s.next(code) is MainActivity)
        // Reaching MainActivity is not enough: the log-in and the phone must also be stored on the
        // device.
        assertTrue(UserManager.isLogin(code))
        assertEquals(phone, UserManager.getPhone(code))
    }

    @Test
    fun wrongCodeClearsTheBox() {
        val phone = "13800000103"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<TextView>(R.id.btn_sendCode).performClick()
        val code = s.next(login) as CodeActivity
        val box = code.findViewById<EditText>(R.id.et_code)
        // Picks a code that surely differs from the one sent: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        val wrong = if (s.server.lastSmsCode(phone) == "000000") "111111" else "000000"
        box.setText(wrong)
        // A rejected code shows only as the box being emptied after the server replies, so the
        // test idles until then; idleUntil gives up after 10 seconds and returns false, which
        // fails the assertion.
        assertTrue(s.idleUntil { box.text.isEmpty() })
        assertFalse(UserManager.isLogin(code))
    }

    @Test
    fun weChatLogInBindsAPhoneOn415() {
        val phone = "13800000104"
        // WeChat is marked installed and given the identity that the log-in will read, with union
        // id union-104.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, "union-104", "open-104", "wx104", "")
        try {
            val choice = Robolectric.buildActivity(StudyLearnActivity::class.java).setup().get()
            choice.findViewById<android.view.View>(R.id.btn_weChat).performClick()
            val bind = s.next(choice) as LoginActivity
            // After the WeChat log-in the next screen is the same LoginActivity, with its title
            // changed to the bind-phone text.
            assertEquals("绑定手机号", bind.findViewById<TextView>(R.id.tv_title).text.toString())
            bind.findViewById<EditText>(R.id.et_phone).setText(phone)
            bind.findViewById<TextView>(R.id.btn_sendCode).performClick()
            val code = s.next(bind) as CodeActivity
            code.findViewById<EditText>(R.id.et_code).setText(s.server.lastSmsCode(phone))
            assertTrue(s.next(code) is MainActivity)
            // The server keeps third-party ids per user, and index 2 must now hold the WeChat
            // union id given above.
            assertEquals("union-104", s.server.state().userByMobile(phone).thirdIds[2])
        } finally {
            // The installed flag outlives the test in the sandbox, so it is put back even when an
            // assertion fails.
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
        }
    }

    @Test
    fun debugBuildSwitchesTheEnvironment() {
        HttpClient.getInstance() // the run's one client stays on the stand-in server
        // Sets FLAG_DEBUGGABLE on the app's package info in Robolectric's package manager, so the
        // choice screen treats this as a debuggable build.
        shadowOf(s.app.packageManager).getInternalMutablePackageInfo(s.app.packageName).applicationInfo.flags =
                shadowOf(s.app.packageManager).getInternalMutablePackageInfo(s.app.packageName).applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val choice = Robolectric.buildActivity(StudyLearnActivity::class.java).setup().get()
        // Before the switch, the environment row shows the StubServer's API base that StartApp
        // saved.
        assertEquals(s.server.apiBase(), choice.findViewById<TextView>(R.id.env_url).text.toString())
        choice.findViewById<View>(R.id.env_prompt).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Row 0 of the environment list is picked; afterwards the saved API and web URLs must be
        // the dev ones.
        shadowOf(list).performItemClick(0)
        assertEquals("https://api.app.example/dev/", SwitchEnv().getCurApiUrl(choice))
        assertEquals("http://web.app.example/dev/", SwitchEnv().getCurWebUrl(choice))
    }
}
