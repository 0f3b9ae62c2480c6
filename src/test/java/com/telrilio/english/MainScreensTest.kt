/*
 * Robolectric tests of MainActivity and the screens it leads to or is reached from: its tabs, web
 * pages that call back into the app, pushes, payment results, update checks and uploads at start.
 * They work through StartSupport (s). loggedIn sets up a user for a phone number, and the server's
 * state is read or changed inside blocks synchronized on that state. idleUntil keeps the app
 * running until a condition holds or a time limit passes, and reports which, so assertions wait
 * for network answers. Activities the app starts are read back from Robolectric shadows.
 */
package com.telrilio.english

import android.content.Intent
import android.content.pm.ActivityInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.common.Constant
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.MeFragment
import com.telrilio.english.module.study.DiscountDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.study.StudyMenuActivity
import com.bigkoo.convenientbanner.ConvenientBanner
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowAlertDialog
import com.dorlaria.pay.wechat.WeChatActivity
import com.telrilio.english.push.PushUtil
import com.umeng.message.PushAgent
import com.sh.sdk.shareinstall.ShareInstall
import com.melmemex.utils.EasyPreference
import com.telrilio.english.common.UserManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The main screen, its home and me tabs, and a web page that leads back into it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class MainScreensTest {
    private val s = StartSupport

    /**
     * Logs the phone in before building, so MainActivity starts as that user; setup() takes it
     * through create, start and resume.
     */
    private fun main(phone: String): MainActivity {
        s.loggedIn(phone)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun tabsSwitchPagesAndBackTwiceExits() {
        val main = main("13800000301")
        val nav = main.findViewById<BottomNavigationView>(R.id.navigationView)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertEquals(null, nav.menu.findItem(R.id.navigation_ishow_zone)) // a new user owns nothing: no 专区 tab
        nav.selectedItemId = R.id.navigation_me
        assertTrue(main.fragmentList[pager.currentItem].fragment is MeFragment)
        // The first back press only shows a warning toast; the second one finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeTabShowsThreeRecommendedWordbooks() {
        val main = main("13800000302")
        val books = main.findViewById<RecyclerView>(R.id.list_word_book)
        // The wordbook list is filled from a server answer, so the test waits for three items
        // instead of checking at once.
        assertTrue(s.idleUntil { books.adapter?.itemCount == 3 })
        assertTrue(main.findViewById<android.view.View>(R.id.layout_recommend_course).isShown)
    }

    /** Taps of the home tab: a banner, a function-grid item, the course card's button and three recommended courses. */
    @Test
    fun homeTabTapsOpenTheirScreens() {
        val phone = "13800060001"
        s.loggedIn(phone)
        val st = s.server.state()
        synchronized(st) { st.userByMobile(phone).run { st.grantPackage(this, st.packages[4], null); trials[1] = st.now() } } // owns course 8, course 1 activated
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ConvenientBanner<*>>(R.id.bannerView).viewPager
        val courses = main.findViewById<RecyclerView>(R.id.rv_course_hot)
        val card = main.findViewById<View>(R.id.btn_try_standard_course)
        // Waits until the banner has more than one page, the hot course list has four entries and
        // the course card's button has a click listener.
        assertTrue(s.idleUntil { (pager.adapter?.count ?: 0) > 1 && courses.adapter?.itemCount == 4 && card.hasOnClickListeners() })
        // Drains the activities started during setup, so each opened() below sees only what its
        // own tap starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // The web pages the app opens carry this token and user id query string.
        val sign = "?token=" + UserManager.getToken(main) + "&userid=" + UserManager.getUserId(main)
        // Performs a tap, then waits until it starts an activity and returns that intent.
        fun opened(tap: () -> Unit): Intent {
            tap()
            var started: Intent? = null
            assertTrue(s.idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
            return started!!
        }
        // Measures the list and lays it out in a 1080×4000 box, so the view holder at position i
        // exists to be clicked.
        fun row(list: RecyclerView, i: Int) = list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(i)!!.itemView

        val banner = opened { (pager.adapter!!.instantiateItem(pager, pager.currentItem + 1) as View).performClick() } // the second banner, an H5 page
        assertEquals(st.web("buy/1.html") + sign, banner.getStringExtra("normal_html"))
        val grid = opened { row(main.findViewById(R.id.rv_functions), 0).performClick() }
        assertEquals(MyExamActivity::class.java.name, grid.component!!.className)
        val discount = opened { card.performClick() }
        // The card's button opens the seven-day discount page for package 8.
        assertEquals(Constant.StaticHtml.SEVEN_DISCOUNT + sign + "&packageId=8", discount.getStringExtra("normal_html"))
        val paid = opened { row(courses, 1).performClick() } // course 2, paid and not owned
        assertEquals(st.web("buy/3.html") + sign, paid.getStringExtra("normal_html"))
        val owned = opened { row(courses, 2).performClick() } // course 8, owned
        assertEquals(StudyMenuActivity::class.java.name, owned.component!!.className)
        // The owned course opens the study menu with isFreeLearn false, while the activated free
        // course below opens it with true.
        assertFalse(owned.getBooleanExtra("isFreeLearn", true))
        val activated = opened { row(courses, 0).performClick() } // course 1, free to learn and activated
        assertEquals(StudyMenuActivity::class.java.name, activated.component!!.className)
        assertTrue(activated.getBooleanExtra("isFreeLearn", false))
    }

    @Test
    fun meTabShowsTheStoredUserAndCopiesTheId() {
        // loggedIn returns the stored user, whose uuid the me tab is expected to show.
        val user = s.loggedIn("13800000303")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_me
        // The condition is never true: this just runs the app for up to a second so the tab can
        // load.
        s.idleUntil(1_000) { false }
        val uuid = main.findViewById<TextView>(R.id.tv_uuid)
        assertEquals("爱秀号:" + user.userInfo?.uuid, uuid.text.toString())
        // A long press on the user block copies the id and confirms with a toast.
        main.findViewById<android.view.View>(R.id.layout_user_info).performLongClick()
        assertEquals("爱秀号已复制到剪切板", ShadowToast.getTextOfLatestToast())
    }

    /** The me tab offers the discount once to a learner without a course, then the gift that reopens it; a buyer sees none. */
    @Test
    fun meTabOffersTheDiscountOnlyWithoutACourse() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the answers are in when the main looper idles
        // The reset in finally keeps the trampoline scheduler from reaching other tests.
        try {
            fun meTab(phone: String, buyer: Boolean): MeFragment {
                s.loggedIn(phone)
                val st = s.server.state()
                // A buyer gets course 1 on the server before the main screen starts, so the me
                // tab's first load already sees it.
                if (buyer) synchronized(st) { st.grantCourse(st.userByMobile(phone), 1, 365, 1, "") }
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                // Idles the main looper after setup and again after the tab switch, so the answers
                // and fragment transactions are done before the dialog is looked up.
                shadowOf(android.os.Looper.getMainLooper()).idle()
                main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_me
                shadowOf(android.os.Looper.getMainLooper()).idle()
                return main.fragmentList.first { it.fragment is MeFragment }.fragment as MeFragment
            }
            // A buyer gets no discount dialog among the me tab's child fragments.
            assertEquals(null, meTab("13800000311", buyer = true).childFragmentManager.findFragmentByTag(DiscountDialog.TAG))
            val me = meTab("13800000312", buyer = false)
            (me.childFragmentManager.findFragmentByTag(DiscountDialog.TAG) as DiscountDialog).requireView().findViewById<View>(R.id.btn_close).performClick()
            assertTrue(me.requireView().findViewById<View>(R.id.iv_discount_gift).isShown)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun webPageBridgeOpensTheWordTab() {
        val main = main("13800000304")
        val intent = Intent(s.app, WebViewActivity::class.java).putExtra("normal_html", Constant.StaticHtml.DISCOUNT)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The page's message asks to open wordbook/index; the test expects the web screen to
        // finish and the main screen to select the word tab.
        web.JsInterface().postMessage("""{"code":202,"scence":0,"pageInfo":{"type":2,"path":"wordbook/index"}}""")
        assertTrue(s.idleUntil { web.isFinishing })
        assertEquals(R.id.navigation_word, main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId)
    }

    @Test
    fun freeCourseClaimFromThePopUp() {
        val phone = "13800000305"
        val main = main(phone)
        var claim: TextView? = null
        // The free-course pop-up appears after login, so the test polls the decor view until its
        // confirm button exists.
        assertTrue(s.idleUntil { claim = main.window.decorView.findViewById(R.id.tv_confirm_send_course_when_login); claim != null })
        assertEquals("免费领7天爱秀课", claim!!.text.toString())
        claim!!.performClick()
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "领取成功" })
        // The claim also reaches the server, which marks the user as signReceived.
        assertTrue(s.server.state().userByMobile(phone).signReceived)
    }

    /** A buy page opened for [phone]; the page itself makes the unpaid order that it hands to the app. */
    private fun buyPage(phone: String): Pair<WebViewActivity, String> {
        // The page is fetched first so the order exists before the web activity is built and
        // lastOrderNo can find it.
        URL(Constant.StaticHtml.BUY_LESSON + "?token=" + s.loggedIn(phone).userTokenInfo!!.token).readText()
        val intent = Intent(s.app, WebViewActivity::class.java).putExtra("normal_html", Constant.StaticHtml.BUY_LESSON)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get() to s.server.lastOrderNo(phone)
    }

    /**
     * Reads the order's status under the server-state lock; the !! fails the test if the order
     * number is unknown.
     */
    private fun orderStatus(no: String) = synchronized(s.server.state()) { s.server.state().orders[no]!!.status }

    @Test
    fun alipayCancelledInTheWebPageSyncsTheOrder() {
        val (web, no) = buyPage("13800000306")
        // Hands the order to the app as an Alipay payment (payMethord 1); the test expects its
        // cancellation to reach the server as status cancelled.
        web.JsInterface().postMessage("""{"code":201,"scence":0,"message":{"out_trade_no":"$no"},"payInfo":{"payMethord":1,"alipayInfo":"out_trade_no=$no"}}""")
        assertTrue(s.idleUntil { orderStatus(no) == "cancelled" })
    }

    @Test
    fun weChatPayCancelledSyncsTheOrder() {
        val (web, no) = buyPage("13800000307")
        // Makes the WeChat API report the app as installed so the WeChat pay path runs; finally
        // turns this off again for other tests.
        WXAPIFactory.setInstalledForTest(true)
        try {
            web.JsInterface().postMessage("""{"code":201,"scence":0,"message":{"out_trade_no":"$no"},"payInfo":{"payMethord":2,"wechatPayInfo":{"prepayid":"$no"}}}""")
            var answer: Intent? = null
            // The result comes back as an activity started on the application, the package's
            // wxapi.WXPayEntryActivity.
            assertTrue(s.idleUntil { answer = shadowOf(s.app).nextStartedActivity; answer != null })
            assertEquals(s.app.packageName + ".wxapi.WXPayEntryActivity", answer!!.component!!.className)
            // Creating WeChatActivity with that intent delivers the pay result, which should mark
            // the order cancelled.
            Robolectric.buildActivity(WeChatActivity::class.java, answer).create()
            assertTrue(s.idleUntil { orderStatus(no) == "cancelled" })
        } finally {
            WXAPIFactory.setInstalledForTest(false)
        }
    }

    @Test
    fun pushWhileLoggedOutOpensItsPageOnTheMainScreen() {
        // The push is clicked while no one is logged in; main() then logs in, and the main screen
        // opens the push's page by itself.
        PushAgent.getInstance(s.app).clickForTest(s.app, """{"push_code":1}""")
        val main = main("13800000308")
        val web = s.next(main) as WebViewActivity
        // The invite page gets the token of the user who just logged in, and the cached push
        // bundle is emptied once it has been used.
        assertEquals(Constant.StaticHtml.INVITE + "?token=" + UserManager.getToken(main), web.intent.getStringExtra("normal_html"))
        assertEquals("", PushUtil().getPushBunleCache(main))
    }

    @Test
    fun continueStudyPushWhileLoggedOutBringsBackTheOneMainScreen() {
        // A push with code 4 and a course id, clicked while logged out, makes the main screen
        // start MainActivity again after login.
        PushAgent.getInstance(s.app).clickForTest(s.app, """{"push_code":4,"param":{"course_id":1}}""")
        val main = main("13800000311")
        val again = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, again.component!!.className)
        // singleTask: the running main screen comes back instead of a second one on top of it
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.packageManager.getActivityInfo(again.component!!, 0).launchMode)
        // After this push, the main screen's selected tab is the speak tab.
        assertEquals(R.id.navigation_speak, main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId)
    }

    @Test
    fun forcedUpdateOffersTheNewVersion() {
        s.loggedIn("13800000312")
        val config = s.server.state().config
        // Saves the server's version codes so the finally block can restore them for later tests.
        val (min, new) = synchronized(s.server.state()) { config.min_version_code to config.new_version_code }
        // Sets both the minimum and the newest version code to 101; the test expects the start to
        // show the update dialog.
        synchronized(s.server.state()) { config.min_version_code = 101; config.new_version_code = 101 }
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            assertTrue(s.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        } finally {
            synchronized(s.server.state()) { config.min_version_code = min; config.new_version_code = new }
        }
    }

    @Test
    fun mainScreenUploadsThePushDeviceToken() {
        shadowOf(android.os.Looper.getMainLooper()).idle() // the push host's registration answers
        val main = main("13800000310")
        // The push SDK's device token as stored on the device; it must be non-empty so the
        // comparison below means something.
        val token = EasyPreference.get(main, "DEVICE_TOKEN").getString("DEVICE_TOKEN_KEY", "")
        assertTrue(token.isNotEmpty())
        // Waits until the server's record for this user holds that same token.
        assertTrue(s.idleUntil { synchronized(s.server.state()) { s.server.state().userByMobile("13800000310").deviceToken } == token })
    }

    @Test
    fun mainScreenUploadsTheInstallAttribution() {
        val phone = "13800040003"
        // The install info ShareInstall reports in tests; finally resets it to null.
        ShareInstall.setInfoForTest("""{"code":"inv403","channel":"7"}""")
        try {
            main(phone)
            // The main screen is expected to send the invite code and channel to the server for
            // this user.
            assertTrue(s.idleUntil { synchronized(s.server.state()) { s.server.state().userByMobile(phone).let { it.inviteCode == "inv403" && it.channel == "7" } } })
        } finally {
            ShareInstall.setInfoForTest(null)
        }
    }

    @Test
    fun pushWhileLoggedInOpensItsPageAtOnce() {
        s.loggedIn("13800000309")
        // Already logged in, the push click starts WebViewActivity straight from the application,
        // with no main screen built.
        PushAgent.getInstance(s.app).clickForTest(s.app, """{"push_code":1}""")
        assertEquals(WebViewActivity::class.java.name, shadowOf(s.app).nextStartedActivity.component!!.className)
    }
}
