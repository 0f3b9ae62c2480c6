/*
 * Opens web pages from the me tab of MainActivity and drives them the way the page and the WebView
 * engine would. A page message is handed to the JavaScript interface, an image is long-pressed,
 * and links go through the WebViewClient. openFromMeTab reaches a page and returns the platform
 * WebView inside the X5 view, so that Robolectric's ShadowWebView can give the loaded URL, the
 * registered interface, the client and the long-press listener. The page HTML is fetched from the
 * StubServer with URL.readText, and values parsed out of it drive the later steps and checks.
 */
package com.telrilio.english

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.telrilio.english.common.Constant
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.common.bean.JsResponse
import com.telrilio.english.module.study.BottomShareDialog
import com.telrilio.english.module.user.model.UserModel
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.URL

/** Web pages opened from the me tab: the page's share card and a long-pressed image saved to the album. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class WebPagesTest {
    private val s = StartSupport

    /** The me tab's row [row] tapped; the web page it opens, and the system WebView under the X5 one. */
    private fun openFromMeTab(row: Int): Pair<WebViewActivity, android.webkit.WebView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item switches to the me tab. idleUntil with a condition that is never true
        // simply idles the main looper for one second, so the tab's rows can load and show.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_me
        s.idleUntil(1_000) { false }
        val tap = main.findViewById<View>(row)
        // A row hidden on this tab fails here, with a clear cause, instead of as a timeout in
        // next().
        assertTrue(tap.isShown)
        tap.performClick()
        val web = s.next(main) as WebViewActivity
        // The X5 WebView's view property is cast to the platform WebView, so that shadowOf can
        // reach it.
        return web to web.findViewById<com.tencent.smtt.sdk.WebView>(com.melmemex.share.R.id.webView).view as android.webkit.WebView
    }

    @Test
    fun pageShareCardReachesTheShareHost() {
        s.loggedIn("13800040001")
        val (web, page) = openFromMeTab(R.id.layout_invite)
        // The HTML of the loaded page is fetched from the server directly, since Robolectric does
        // not render it.
        val html = URL(shadowOf(page).lastLoadedUrl).readText()
        // The share card is the JSON argument of the page's post(...) call, written with &quot;
        // for its quotes. The lazy regex takes the text from {&quot;code&quot;:200 to the first })
        // and the replace restores the quotes: post({&quot;code&quot;:200}) yields {"code":200}.
        val card = Regex("""post\((\{&quot;code&quot;:200.*?\})\)""").find(html)!!.groupValues[1].replace("&quot;", "\"")
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        try {
            (shadowOf(page).getJavascriptInterface("Android") as WebViewActivity.JsInterface).postMessage(card)
            var dialog: DialogFragment? = null
            // The share sheet is a DialogFragment found by its tag, and its view exists only once
            // it is shown. The poll therefore waits for a non-null view and keeps the fragment in
            // dialog.
            assertTrue(s.idleUntil { dialog = web.supportFragmentManager.findFragmentByTag(BottomShareDialog.TAG) as DialogFragment?; dialog?.view != null })
            dialog!!.requireView().findViewById<View>(R.id.btn_wechat).performClick()
            // lastSharedForTest gives the last ShareAction sent. Its platform must be WeChat, and
            // its web media must carry the card's url, title, description and thumbnail.
            val shared = ShareAction.lastSharedForTest()!!
            val info = Gson().fromJson(card, JsResponse::class.java).shareInfo!!
            val link = shared.media as UMWeb
            assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
            assertEquals(listOf(info.url, info.title, info.description, info.thumbImage),
                    listOf(link.toUrl(), link.title, link.description, link.thumbImage.toUrl()))
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
        }
    }

    @Test
    fun longPressedImageIsSavedToTheAlbum() {
        val phone = "13800040002"
        // The inviter logs in first to get its uuid. The invited user then logs in and registers
        // the invite, so the stored user reflects the invitation only after the next log-in.
        val inviter = s.loggedIn("13800040012").userInfo!!.uuid
        s.loggedIn(phone)
        UserModel.userApi.inviteregister(inviter).blockingFirst()
        s.loggedIn(phone) // invited now: the me tab shows the reading QR-code row
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (_, page) = openFromMeTab(R.id.layout_special_course_qcode)
        // The first img src in single quotes on the page is the image to long-press.
        val image = Regex("""<img src='([^']+)'""").find(URL(shadowOf(page).lastLoadedUrl).readText())!!.groupValues[1]
        // The hit test result makes the long-press handler see an image at that URL.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, image))
        assertTrue(shadowOf(page).onLongClickListener.onLongClick(page)) // the long-press the engine hands to the view
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(s.idleUntil { ShadowToast.getTextOfLatestToast() == "已成功保存到系统相册" })
        // single() requires exactly one file in the public DCIM folder. It must be a .png holding
        // the same bytes as the image fetched from the server.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!.single()
        assertTrue(saved.name.endsWith(".png"))
        assertTrue(URL(image).readBytes().contentEquals(saved.readBytes()))
    }

    /** A link to another site opens in the browser, away from the page's bridge; the app's own pages stay in it. */
    @Test
    fun linkToAnotherSiteOpensInTheBrowser() {
        s.loggedIn("13800040003")
        val (web, page) = openFromMeTab(R.id.layout_invite)
        val client = shadowOf(page).webViewClient
        // false lets the WebView load the app's own static page itself. true means the app handled
        // the other site's URL, here by starting the ACTION_VIEW intent checked below.
        assertFalse(client.shouldOverrideUrlLoading(page, Constant.StaticHtml.DISCOUNT))
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/pay.html"))
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/pay.html", browser.action to browser.dataString)
    }
}
