/*
 * Opens ShareScoreActivity directly with a score and a QR-code link and marks WeChat as installed
 * in UMShareAPI. It taps the WeChat button and waits in real time for a poster file in
 * Constant.DIR_SHARE. It then checks that exactly one non-empty PNG exists and that no toast
 * reported a missing app or a failed share.
 */
package com.telrilio.english.module.lesson

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The share-score page as SummaryActivity's share button opens it, shared to WeChat as a PNG poster. */
@RunWith(RobolectricTestRunner::class)
class ShareScoreActivityTest {

    /**
     * Turns the installed flag back off after each test so later tests see WeChat missing.
     */
    @After
    fun tearDown() = UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)

    @Test
    fun wechatSharesTheRenderedPoster() {
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShareScoreActivity::class.java)
                .putExtra("qcode", "http://127.0.0.1/invite?u=1").putExtra("avator", null as String?).putExtra("score", 90)
        // visible() makes the activity shown as well as created, so its views are laid out.
        val activity = Robolectric.buildActivity(ShareScoreActivity::class.java, intent).setup().visible().get()
        assertEquals("90", activity.findViewById<TextView>(R.id.tv_score).text.toString())
        // The QR code is built from the qcode link as a bitmap.
        assertTrue(activity.findViewById<ImageView>(R.id.iv_qcode).drawable is BitmapDrawable)

        // Emptying the directory first means the wait below and singleOrNull see only this share's
        // file.
        File(Constant.DIR_SHARE).deleteRecursively()
        activity.findViewById<TextView>(R.id.btn_wechat).performClick()
        val end = System.currentTimeMillis() + 10_000
        // The file appears in real time rather than on the looper's clock alone, so the loop both
        // idles the looper and sleeps, for up to ten seconds.
        while ((File(Constant.DIR_SHARE).listFiles()?.size ?: 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A short pause after the file appears gives the write time to finish before its length is
        // read.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        // singleOrNull gives null for zero files or for more than one, and either case fails the
        // next assertion.
        val poster = File(Constant.DIR_SHARE).listFiles()?.singleOrNull()
        assertNotNull(poster)
        assertTrue(poster!!.name.endsWith(".png") && poster.length() > 0)
        // An installed WeChat takes the share; a missing one or a failed share would toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
