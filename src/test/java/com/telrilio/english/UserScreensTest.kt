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

/** The logged-in user's own screens: settings and profile, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class UserScreensTest {
    private val s = StartSupport

    @Test
    fun feedbackSwitchIsSavedAtTheServer() {
        val phone = "13800000201"
        s.loggedIn(phone)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<SwitchView>(R.id.switch_feedback).performClick()
        assertTrue(s.idleUntil { s.server.state().userByMobile(phone).feedback == 1 })
    }

    @Test
    fun logOutReturnsToLoginChoice() {
        s.loggedIn("13800000202")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<TextView>(R.id.btn_logout).performClick()
        val dialog = setting.loginOutDialog!!
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(s.next(setting) is StudyLearnActivity)
        assertFalse(UserManager.isLogin(setting))
    }

    @Test
    fun areaChoiceIsSavedAtTheServer() {
        val phone = "13800000203"
        s.loggedIn(phone)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        EventBus.getDefault().post(ChangeAreaEvent(AreaInfo("440000", "广东省", "440100", "广州市", null, null)))
        assertTrue(s.idleUntil { s.server.state().userByMobile(phone).cityId == "440100" })
        val area = profile.findViewById<TextView>(R.id.tv_area)
        assertTrue(s.idleUntil { area.text.toString() == "广东省 广州市" })
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckSaysLatestVersion() {
        s.loggedIn("13800000204")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<android.view.View>(R.id.layout_version).performClick()
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
    }
}
