/*
 * Tests two ways into the listening study session. The first test opens a cached topic and adds a
 * word to the word book, which is then checked in the stub server's state. It also pauses and
 * resumes the session and picks an eye-protect colour. The second test starts a session for a
 * topic that was never unzipped and checks that back then closes it.
 */
package com.telrilio.english.module.listening

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.listening.ListenSupport.find
import com.telrilio.english.StartApp
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.telrilio.english.module.listening.model.ListenModel
import java.io.File

/** A job of the listening course, reached from the study area's course shell or the me tab's entry. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class ListenStudySessionJobTest {
    @Before fun setUp() = ListenSupport.before()
    @After fun tearDown() = ListenSupport.after()

    /** Word cards add a word to the word book on the server; back shows the pause layer; the eye-protect colour is kept. */
    @Test
    fun studySessionWordCardPauseLayerAndEyeProtectSkin() {
        val (_, study) = ListenSupport.openTopic("13900000804")
        // Only a word fragment that has built its view can be read, so the first one with a
        // non-null view is taken.
        val card = ListenSupport.fragments(study).filterIsInstance<WordFragment>().first { it.view != null }.requireView()
        assertEquals("campus", card.find<TextView>(R.id.tv_word).text.toString())
        card.find<View>(R.id.btn_word_book).performClick()
        // Idle lets the word-book request reach the stub server before its state is read.
        ListenSupport.idle()
        val u = ListenSupport.server.state().userByMobile("13900000804")
        // The user's notebook is read under the lock on the server state, as the other tests in
        // this package do, since the server updates it from its own side.
        assertEquals(1, synchronized(ListenSupport.server.state()) { u.notebook.size })

        // With a lesson loaded, back shows the pause layer instead of finishing, and resume hides
        // it again.
        study.onBackPressed()
        assertEquals(View.VISIBLE, study.findViewById<View>(R.id.layout_interrupt).visibility)
        study.findViewById<View>(R.id.tv_resume).performClick()
        assertEquals(View.GONE, study.findViewById<View>(R.id.layout_interrupt).visibility)

        study.findViewById<View>(R.id.btn_protect_eye_mode).performClick()
        // The colour picker is a popup window, found as the application's latest popup; its swatch
        // row is the linearLayout inside it.
        val swatches = shadowOf(ListenSupport.host().application).latestPopupWindow.contentView.find<ViewGroup>(R.id.linearLayout)
        swatches.getChildAt(1).performClick()
        // The picked colour is both stored for the user and applied to the session's root
        // background, so both are checked.
        assertEquals(Color.parseColor("#F4FCF5"), UserManager.getProtectColor(study))
        assertEquals(Color.parseColor("#F4FCF5"), (study.findViewById<View>(R.id.root_layout).background as ColorDrawable).color)
    }

    /** A topic whose zip was never unpacked opens no lesson; back then closes the session. */
    @Test
    fun sessionWithoutACachedLessonClosesOnBack() {
        // This user is registered, but no topic zip is unpacked for them, so no cached lesson
        // exists.
        ListenSupport.owner("13900000810")
        val host = ListenSupport.host()
        ListeningStudyActivity.start(host, ListenSupport.category(ListenSupport.course(), 8001), 0)
        val study = ListenSupport.next<ListeningStudyActivity>(host).get()
        study.onBackPressed()
        // With no lesson to pause, the first back finishes the session at once.
        assertTrue(study.isFinishing)
    }
}
