/*
 * Exercises the listening course's new-words book from its real screen. Each test logs a fresh
 * user in through ListenSupport.owner, fills the notebook with the listening API's vocabularyAdd
 * and opens MyNewWordsBookActivity from a plain host. It then checks both the rows on screen and
 * the notebook the server keeps. ListenSupport.before runs first, so IO-scheduler work runs in
 * place, the course's cached progress and topic zip are cleared, and idling the main looper is
 * enough to deliver every answer.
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
import com.telrilio.english.StartSupport
import com.telrilio.english.module.word.WordDetailActivity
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
class ListenWordsBookJobTest {
    @Before fun setUp() = ListenSupport.before()
    @After fun tearDown() = ListenSupport.after()

    /**
     * Opens the book as the app does, from a host activity's start intent. The list is then
     * measured and laid out by hand at 1080 by 4000 px so its rows are bound and their views can
     * be read.
     */
    private fun book(): Pair<MyNewWordsBookActivity, RecyclerView> {
        val host = ListenSupport.host()
        MyNewWordsBookActivity.start(host)
        val book = ListenSupport.next<MyNewWordsBookActivity>(host).get()
        return book to book.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
    }

    /** The new-words book lists the user's words, 20 a page and the next on scrolling, and removing one removes it on the server. */
    @Test
    fun newWordsBookListsAndRemovesWords() {
        // Twenty-two words, two more than the page of 20 asserted below, so the last two can only
        // appear once the next page has loaded.
        ListenSupport.owner("13900000811")
        (1L..22L).forEach { ListenModel.listenApi.vocabularyAdd(it, 1).blockingFirst() }
        val (_, list) = book()
        val words = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_word)?.text?.toString() }.filterNotNull().toSet() }
        assertEquals(20, words().size)
        // Shrunk to 800 px so the large scroll really moves the list to its end and asks for the
        // next page. Laying it out at 8000 px afterwards binds all 22 rows at once for words().
        list.layout(0, 0, 1080, 800)
        list.scrollBy(0, 100_000)
        ListenSupport.idle()
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        assertTrue(words().containsAll(setOf("campus", "lecture")))
        assertEquals(22, words().size)

        list.findViewHolderForAdapterPosition(0)!!.itemView.find<View>(R.id.btn_remove).performClick()
        ListenSupport.idle()
        val u = ListenSupport.server.state().userByMobile("13900000811")
        // Read under the same lock owner() takes on the server state; removing one word of 22
        // leaves 21.
        assertEquals(21, synchronized(ListenSupport.server.state()) { u.notebook.size })
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        assertEquals(21, words().size)
    }

    /** A word removed and added again on its detail page, then removed in the book, leaves the notebook. */
    @Test
    fun wordReAddedFromItsDetailIsRemovedInTheBook() {
        val u = ListenSupport.owner("13900000812")
        ListenModel.listenApi.vocabularyAdd(1L, 1).blockingFirst()
        val (book, list) = book()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = ListenSupport.next<WordDetailActivity>(book).get()
        val button = detail.findViewById<View>(R.id.btn_add_word_notebook)
        button.performClick(); ListenSupport.idle() // 移除
        // The label flips only once the server has answered, so the test waits for it instead of
        // reading it right after the click.
        assertTrue(StartSupport.idleUntil { detail.findViewById<TextView>(R.id.btn_add_word_notebook_text).text == "生词本" })
        button.performClick(); ListenSupport.idle() // 生词本
        assertTrue(StartSupport.idleUntil { detail.findViewById<TextView>(R.id.btn_add_word_notebook_text).text == "移除" })
        detail.finish()

        // Laid out again after the detail screen closes, so the first row's view holder exists for
        // the book's own remove button.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.find<View>(R.id.btn_remove).performClick()
        ListenSupport.idle()
        assertTrue(synchronized(ListenSupport.server.state()) { u.notebook.isEmpty() })
    }

}
