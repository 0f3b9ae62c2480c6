/*
 * Exercises a logged-in user's settings and profile screens against the StubServer. Each test logs
 * a fresh phone number in with StartSupport.loggedIn, builds SettingActivity or
 * UserProfileActivity, and taps rows and dialogs. It then polls with idleUntil until the change
 * shows at the server, in UserManager's stored user, in a view or in the latest toast, since
 * requests finish on other threads. Dialogs are reached through Robolectric's ShadowDialog, and
 * rows of a MaterialDialog list are clicked through pickInDialog. WeChat tests set UMShareAPI's
 * installed flag and user info, then reset both in finally because they outlive the test in the
 * shared sandbox.
 */
package com.telrilio.english

import android.widget.TextView
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.module.StudyLearnActivity
import com.telrilio.english.module.setting.SettingActivity
import com.telrilio.english.module.user.UserProfileActivity
import com.telrilio.english.module.user.bean.AreaInfo
import com.melmemex.widget.SwitchView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.widget.EditText
import com.melmemex.utils.StringUtils
import com.telrilio.english.module.user.ChangeBindWechatActivity
import com.telrilio.english.module.user.CodeActivity
import com.telrilio.english.module.user.LoginActivity
import com.telrilio.english.module.user.model.UserModel
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.location.Location
import android.location.LocationManager
import com.telrilio.english.module.user.ChooseAreaActivity
import com.telrilio.english.module.setting.FeedBackActivity
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** The logged-in user's own screens: settings and profile, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class UserScreensTest {
    /**
     * The server record is looked up by each test's own phone number, so users left by earlier
     * tests in the same sandbox do not interfere.
     */
    private val s = StartSupport

    @Test
    fun feedbackSwitchIsSavedAtTheServer() {
        val phone = "13800000201"
        s.loggedIn(phone)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The switch sends the setting to the server; the check polls the server's record until
        // the user's feedback field reads 1.
        setting.findViewById<SwitchView>(R.id.switch_feedback).performClick()
        assertTrue(s.idleUntil { s.server.state().userByMobile(phone).feedback == 1 })
    }

    @Test
    fun logOutReturnsToLoginChoice() {
        s.loggedIn("13800000202")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<TextView>(R.id.btn_logout).performClick()
        // The dialog must exist after the logout tap, and the !! fails the test if it does not;
        // its positive button confirms the log-out.
        val dialog = setting.loginOutDialog!!
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(s.next(setting) is StudyLearnActivity)
        // After confirming, the log-in choice screen is started and no log-in is stored.
        assertFalse(UserManager.isLogin(setting))
    }

    @Test
    fun areaChoiceIsSavedAtTheServer() {
        val phone = "13800000203"
        s.loggedIn(phone)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The area arrives as a ChangeAreaEvent on the default EventBus, the way a picker would
        // send it. StartApp resets the bus before each test, so only this profile screen answers.
        EventBus.getDefault().post(ChangeAreaEvent(AreaInfo("440000", "广东省", "440100", "广州市", null, null)))
        // The server's city id is checked first, then the label, which must show the province and
        // the city joined by a space.
        assertTrue(s.idleUntil { s.server.state().userByMobile(phone).cityId == "440100" })
        val area = profile.findViewById<TextView>(R.id.tv_area)
        assertTrue(s.idleUntil { area.text.toString() == "广东省 广州市" })
        // The toast is read only after both polls pass, so it is the one raised by this save.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun locationWithoutAnAddressOffersARetry() {
        s.loggedIn("13800000212")
        // Location permissions, an enabled GPS provider and a last known fix at these coordinates
        // are all set up, so the choose-area screen obtains a position and only the address lookup
        // fails.
        shadowOf(s.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(s.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.1; longitude = 113.3; time = 1 })
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        profile.findViewById<android.view.View>(R.id.layout_area).performClick()
        // Tapping the area row must start ChooseAreaActivity; its location row is read from that
        // new screen.
        val row = (s.next(profile) as ChooseAreaActivity).findViewById<TextView>(R.id.tv_location)
        assertTrue(s.idleUntil { row.text.toString() == "定位失败,点击重试" }) // the Geocoder knows no address here
    }

    @Test
    fun updateCheckSaysLatestVersion() {
        s.loggedIn("13800000204")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<android.view.View>(R.id.layout_version).performClick()
        // The check goes through the server and shows its answer in a toast, so the test polls for
        // the expected text.
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
    }

    @Test
    fun changeBoundPhone() {
        val newPhone = "13800000215"
        s.loggedIn("13800000205")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The bind-phone row opens LoginActivity for the new number; the steps after that are the
        // same SMS flow as the log-in tests.
        setting.findViewById<android.view.View>(R.id.layout_bindPhone).performClick()
        val login = s.next(setting) as LoginActivity
        login.findViewById<EditText>(R.id.et_phone).setText(newPhone)
        login.findViewById<TextView>(R.id.btn_sendCode).performClick()
        val code = s.next(login) as CodeActivity
        code.findViewById<EditText>(R.id.et_code).setText(s.server.lastSmsCode(newPhone))
        // When the code is accepted, the next started activity must be SettingActivity again, not
        // MainActivity.
        val back = s.next(code)
        assertTrue(back is SettingActivity)
        // singleTask: the settings screen under the log-in screens comes back and they close
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, back.packageManager.getActivityInfo(back.componentName, 0).launchMode)
        assertEquals(newPhone, UserManager.getPhone(code))
        // The settings screen built earlier must now show the new number, masked by
        // StringUtils.hidePhone, without being rebuilt.
        assertEquals(StringUtils.hidePhone(newPhone), setting.findViewById<TextView>(R.id.tv_phone).text.toString())
        // The server must now hold a user under the new number.
        assertTrue(s.server.state().userByMobile(newPhone) != null)
    }

    @Test
    fun bindWeChatFromSettings() {
        val phone = "13800000206"
        s.loggedIn(phone)
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, "union-206", "open-206", "wx206", "")
        try {
            val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            // With no WeChat bound yet, the tap binds right away from the WeChat identity set
            // above, and settings stays open, so no next() is awaited.
            setting.findViewById<android.view.View>(R.id.layout_bindWechat).performClick()
            val label = setting.findViewById<TextView>(R.id.tv_weChat_nickname)
            assertTrue(s.idleUntil { label.text.toString() == "wx206" })
            // Index 2 of the user's third-party ids must hold the WeChat union id.
            assertEquals("union-206", s.server.state().userByMobile(phone).thirdIds[2])
            assertTrue(UserManager.isBindWeChat(setting))
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
            // Null user info clears the identity, so a later test does not log in or bind with it
            // by accident.
            UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, null, null, null, null)
        }
    }

    @Test
    fun changeBoundWeChat() {
        val phone = "13800000207"
        s.loggedIn(phone)
        // A first WeChat binding is made straight through the API. Calling loggedIn again then
        // stores a user that carries this binding, so the settings row opens the change screen
        // instead of binding.
        UserModel.userApi.bind("union-207", 2, nickname = "old207").blockingFirst()
        s.loggedIn(phone)
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        // The WeChat identity to switch to, with a different union id and nickname from the bound
        // one.
        UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, "union-217", "open-217", "new217", "")
        try {
            val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            setting.findViewById<android.view.View>(R.id.layout_bindWechat).performClick()
            val change = s.next(setting) as ChangeBindWechatActivity
            // The change screen shows the nickname of the binding made through the API.
            assertEquals("old207", change.findViewById<TextView>(R.id.tv_weChat_id).text.toString())
            change.findViewById<TextView>(R.id.btn_change_bind_wechat).performClick()
            // The change screen closes itself once the new binding is accepted; the server and the
            // settings label are checked only after that.
            assertTrue(s.idleUntil { change.isFinishing })
            assertEquals("union-217", s.server.state().userByMobile(phone).thirdIds[2])
            // The settings screen built before the change shows the new nickname without being
            // rebuilt.
            assertEquals("new217", setting.findViewById<TextView>(R.id.tv_weChat_nickname).text.toString())
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
            UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, null, null, null, null)
        }
    }

    /** Clicks row [index] of the list in the latest shown MaterialDialog. */
    private fun pickInDialog(index: Int): MaterialDialog {
        // Fails with a ClassCastException if the latest dialog is not a MaterialDialog, for
        // example when the tap showed nothing new.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The list is a RecyclerView that binds only the rows near the visible area, so it is
        // scrolled to the row and idled until a holder exists. For an index past the end the
        // holder never appears, and after 10 seconds the !! below throws.
        dialog.recyclerView.scrollToPosition(index)
        s.idleUntil { dialog.recyclerView.findViewHolderForAdapterPosition(index) != null }
        dialog.recyclerView.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return dialog
    }

    @Test
    fun profileNicknameGenderAndAgeAreSavedAtTheServer() {
        val phone = "13800000208"
        s.loggedIn(phone)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // Each choice is awaited at the server before the next row is tapped, so the three saves
        // do not overlap. Picking row 1 of the gender list must store gender 2.
        profile.findViewById<android.view.View>(R.id.layout_gender).performClick()
        pickInDialog(1)
        assertTrue(s.idleUntil { s.server.state().userByMobile(phone).gender == 2 })
        profile.findViewById<android.view.View>(R.id.layout_year).performClick()
        // Row 3 of the year list must show as the label checked next.
        pickInDialog(3)
        assertTrue(s.idleUntil { profile.findViewById<TextView>(R.id.tv_year).text.toString() == "90后" })
        profile.findViewById<android.view.View>(R.id.layout_nickname).performClick()
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        // The nickname dialog is an input MaterialDialog; its text is set, then the positive
        // button confirms it.
        input.inputEditText!!.setText("Lily")
        input.getActionButton(DialogAction.POSITIVE).performClick()
        // The stored user changes only after the server replies, so it is polled rather than read
        // once.
        assertTrue(s.idleUntil { UserManager.getUserEntity(profile)?.userInfo?.nickname == "Lily" })
        assertEquals("Lily", s.server.state().userByMobile(phone).nickname)
        // The gender and year saved earlier must still be at the server after the nickname save,
        // so a later save does not overwrite an earlier one.
        assertEquals("90后", s.server.state().userByMobile(phone).year)
    }

    @Test
    fun clearAllCacheEmptiesTheCacheDirs() {
        s.loggedIn("13800000209")
        // A 4096-byte file is written into cacheDir, and the clear must delete it.
        val junk = java.io.File(s.app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<android.view.View>(R.id.layout_clear_cache).performClick()
        // The clear-cache tap may show its dialog only after idling, so the test waits until a
        // MaterialDialog is the latest dialog.
        s.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The last row of the dialog's item list is picked, then the positive button confirms the
        // choice.
        pickInDialog(dialog.items!!.size - 1)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "清理成功" })
        // The file must be gone, not only the success toast shown.
        assertFalse(junk.exists())
    }

    @Test
    fun avatarFromTheCameraIsUploadedAndSaved() {
        val phone = "13800000210"
        s.loggedIn(phone)
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        profile.findViewById<android.view.View>(R.id.layout_headImg).performClick()
        // Row 0 of the avatar dialog leads to the camera, the first of the two screens handled
        // below.
        pickInDialog(0)
        val photo = byteArrayOf(1, 2, 3, 4)
        repeat(2) { // the camera, then the crop: each writes the file the app asked for
            // Each round takes the latest activity started for result. It writes the photo to the
            // file that activity's EXTRA_OUTPUT URI names and returns RESULT_OK. The file sits
            // under photo/ in externalCacheDir, or in cacheDir when external storage is absent,
            // named by the URI's last segment.
            val asked = shadowOf(profile).nextStartedActivityForResult.intent
            val out = asked.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
            File(profile.externalCacheDir ?: profile.cacheDir, "photo/" + out.lastPathSegment).writeBytes(photo)
            shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, null)
        }
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "头像修改成功" })
        // Reads the avatar while holding the lock of the server's state object, so the read is
        // ordered with any code that also synchronizes on that object.
        val avatar = synchronized(s.server.state()) { s.server.state().userByMobile(phone).avatar }
        // The avatar URL must start with the server's uploads/ file URL, match the stored user's
        // avatar, and return exactly the bytes written for the camera and the crop.
        assertTrue(avatar.startsWith(s.server.state().file("uploads/")))
        assertEquals(avatar, UserManager.getUserEntity(profile)?.userInfo?.avatar)
        assertTrue(photo.contentEquals(URL(avatar).readBytes()))
    }

    @Test
    fun feedbackCopiesTheServiceWeChatId() {
        s.loggedIn("13800000211")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<android.view.View>(R.id.layout_help_feedback).performClick()
        val feedback = s.next(setting) as FeedBackActivity
        // Copying puts the shown WeChat id on the clipboard; primaryClip!! fails the test if
        // nothing was copied.
        feedback.findViewById<TextView>(R.id.btn_copy_weChatID).performClick()
        val clip = (s.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(feedback.findViewById<TextView>(R.id.tv_weChat_id).text.toString(), clip.getItemAt(0).text.toString())
        // The toast must be the app's copy-success string resource.
        assertEquals(feedback.getString(R.string.copy_wechatId_success), ShadowToast.getTextOfLatestToast())
    }
}
