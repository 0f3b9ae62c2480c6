package com.telrilio.english.module.lesson

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.StartApp
import com.telrilio.english.module.lesson.LessonSupport.s
import com.telrilio.english.module.lesson.exam.ExamHistoryActivity
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.lesson.model.LessonModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J21: the level-test screen's menu opens the test history with the tests saved at the server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class LessonExamTest {
    @Test
    fun historyListsSavedTests() {
        s.loggedIn("13800007003")
        LessonModel.lessonApi.submitExamResult(3, 70, 60, 50, 40, 85, 90).blockingFirst()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyExamActivity.start(host)
        val exam = s.next(host)
        (exam as MyExamActivity).toolbar.menu.performIdentifierAction(R.id.menu_exam_history, 0)
        val history = s.next(exam) as ExamHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(s.shownTexts(list).toString(), s.idleUntil { s.shownTexts(list).contains("Lv.3 中低级") })
        assertTrue(s.shownTexts(list).any { it.startsWith("发音：") })
    }
}
