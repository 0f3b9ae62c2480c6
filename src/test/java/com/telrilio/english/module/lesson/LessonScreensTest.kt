/*
 * Drives UpdateActivity, the unlock screen, from a bare host activity and checks that its
 * description names the unlocked unit. The test object joins the default EventBus only for the
 * confirm tap, so the UnLockEvent that the tap posts lands in a field. The test then checks that
 * the event carries the topic id passed in and that the screen finishes.
 */
package com.telrilio.english.module.lesson

import android.app.Activity
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.module.lesson.LessonSupport.s
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The unlock screen as SummaryActivity opens it after a unit is passed; its button hands the next topic to the lesson tab. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonScreensTest {
    /**
     * Null until the confirm tap posts an event while the test is registered.
     */
    var unlocked: UnLockEvent? = null
    @Subscribe fun on(e: UnLockEvent) { unlocked = e }

    @Test
    fun unitUnlockHandsOnTheNextTopic() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UpdateActivity.start(host, "Unit 2", 2, UnlockTopicInfo(1, 2, 3, 4, 5))
        val update = s.next(host)
        assertEquals("恭喜，你成功解锁Unit 2", update.findViewById<TextView>(R.id.tv_description).text.toString())
        // The finally block unregisters even when the click throws, so this object never stays on
        // the process-wide bus for later tests.
        EventBus.getDefault().register(this)
        try {
            update.findViewById<TextView>(R.id.btn_confirm).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // UnlockTopicInfo was built with 5 as its last value, and that value comes back as
        // topic_id.
        assertEquals(5L, unlocked!!.nextTopicInfo!!.topic_id)
        assertTrue(update.isFinishing)
    }
}
