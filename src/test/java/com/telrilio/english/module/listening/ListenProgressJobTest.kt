/*
 * Checks that leaving a listening study session part-way keeps its progress. A topic is opened for
 * a new user through ListenSupport, and the session is then left by pressing back and tapping the
 * exit button. The study menu's first topic row is then read and tapped again. ListenSupport.idle
 * runs queued work between steps, so the menu and the next activity show the state after the
 * session has finished.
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
class ListenProgressJobTest {
    @Before fun setUp() = ListenSupport.before()
    @After fun tearDown() = ListenSupport.after()

    /** Leaving keeps the progress: the topic row reads 学习中 and the next tap resumes the session. */
    @Test
    fun progressIsSavedOnExitAndResumed() {
        // openTopic returns both the course menu and the study activity it started, so the test
        // can act on the session and then check the menu.
        val (menu, study) = ListenSupport.openTopic("13900000805")
        // Back alone does not finish the session; it brings up the pause layer, and the exit
        // button on that layer is what closes the session.
        study.onBackPressed()
        study.findViewById<View>(R.id.tv_exit).performClick()
        ListenSupport.idle()
        assertTrue(study.isFinishing)
        // The row shows 学习中 only once the menu has seen the progress saved on exit, which is why
        // idle runs first.
        assertEquals("学习中", ListenSupport.firstRow(menu).find<TextView>(R.id.tv_state).text.toString())

        ListenSupport.firstRow(menu).performClick()
        ListenSupport.idle()
        // The resumed session reads 单词识记 because no step was passed before leaving.
        assertEquals("单词识记", ListenSupport.next<ListeningStudyActivity>(menu).get().findViewById<TextView>(R.id.tv_step).text.toString())
    }

}
