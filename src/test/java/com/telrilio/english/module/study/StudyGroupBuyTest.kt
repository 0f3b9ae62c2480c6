/*
 * Checks MainActivity's group-buy pop-up when the server's seed holds a group-buy activity. The
 * dialog appears under GroupActivityDialog.TAG. Its confirm button both bumps a per-user counter
 * on the server and, with WeChat not installed, shows the toast asserted. IO work runs on the
 * calling thread, so idling the main looper is the only wait.
 */
package com.telrilio.english.module.study

import android.view.View
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.StartSupport
import com.telrilio.english.module.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.State

/** MainActivity's group-buy pop-up and the WeChat mini-program launch, WeChat not installed. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class StudyGroupBuyTest {
    private val s = StartSupport

    @Before fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }
    @After fun tearDown() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun user(phone: String) = s.server.state().userByToken(s.loggedIn(phone).userTokenInfo!!.token)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun groupBuyPopUpCountsTheClickAndTriesWeChat() {
        user("13800000623")
        val seed = s.server.state().seed
        // Set before MainActivity is built, since the dialog is looked up right after setup. The
        // finally block clears it so later tests on the same server see no pop-up.
        seed.groupbuy_activity = State.GroupBuy().apply { id = 5; dialog_level = 1; mini_app_id = "gh_group"; page_url = "pages/group/index" }
        try {
            val main = main()
            val dialog = main.supportFragmentManager.findFragmentByTag(GroupActivityDialog.TAG) as GroupActivityDialog
            dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick(); idle()
            // The counter key carries the activity id 5 set on the seed above.
            assertEquals(1, s.server.state().userByMobile("13800000623").counters["groupbuy_5_3"])
            assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        } finally {
            seed.groupbuy_activity = null
        }
    }
}
