/*
 * Drives the word area's screens against the server StartSupport provides. Each test logs a fresh
 * phone number in and sets up word plans, studied words or progress, either through WordModel's
 * API or directly on the server state. It then opens MainActivity's word tab, or a screen started
 * as the app starts it, and checks the screen and the server together. No scheduler is replaced
 * here, so every wait goes through idleUntil, which advances the main looper in 50 ms steps while
 * real time passes; next() and toastShown poll the same way. settle() spends a further second
 * after each test.
 */
package com.telrilio.english.module.word

import com.telrilio.english.StartApp
import com.telrilio.english.StartSupport
import com.telrilio.english.StartSupport.shownTexts
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dorlaria.wheelview.WheelView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melmemex.utils.ViewUtils
import com.telrilio.english.R
import com.telrilio.english.ChooseTimeDialog
import com.telrilio.english.EfficiencyRemindActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.LessonEntity
import com.telrilio.english.module.lesson.SummaryActivity
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.Question
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitInfo
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.EfficiencyFragment
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.study.StudyPlanActivity
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.player.PlayerState
import com.telrilio.english.player.SimplePlayer
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import stubserver.StubServer
import java.time.Duration

/** The word area's jobs against the stand-in server, each from where the app leads the user. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = StartApp::class)
class WordScreensTest {
    /**
     * The same object as StartSupport.server, read afresh on each access.
     */
    companion object {
        val server: StubServer get() = StartSupport.server
    }

    private val app get() = StartSupport.app

    /** Logs [phone] in at the server the way the log-in screens do (StartApp points the app's HttpClient at this test). */
    private fun user(phone: String): State.User {
        StartSupport.loggedIn(phone)
        // The user record is read under the state's lock, the same lock the listening helpers
        // take.
        return synchronized(server.state()) { server.state().userByMobile(phone) }
    }

    /** Waits for the next activity that [from] starts and brings it up. */
    private fun next(from: Activity): Activity {
        var intent: Intent? = null
        // Polls because the start may only happen after a request's answer is delivered;
        // nextStartedActivity removes the intent it returns.
        idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        val started = intent ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        // The class comes from the intent's component, so any started screen can be built; callers
        // cast the result to the type they expect.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
    }

    /** A user with a daily plan of [perDay] words on word book [book] (the detail screen's request). */
    private fun planner(phone: String, book: Long, perDay: Long): State.User {
        val u = user(phone)
        // Called blocking on the test thread before any screen opens, so the word tab finds the
        // plan on its first request.
        WordModel.wordApi.addStudyPlan(book, perDay).blockingFirst()
        return u
    }

    /** MainActivity on its word tab; returns the word tab's view. */
    private fun wordTab(): Pair<Activity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab creates WordMainFragment, which is then found among the activity's
        // fragments.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_word
        val tab = (main as FragmentActivity).supportFragmentManager.fragments.first { it is WordMainFragment }
        return main to tab.requireView()
    }

    /** MainActivity, whose word tab, once it shows the study plan, was asked for the word list; returns MainActivity. */
    private fun wordListAskedFor(): Activity {
        val (main, tab) = wordTab()
        // The word-list button is only clicked once the plan layout that holds it shows.
        assertTrue(idleUntil { tab.findViewById<View>(R.id.layout_has_study_plan).isShown })
        click(tab, R.id.btn_word_list)
        return main
    }

    /** Every audio the app plays lasts 10 ms, so word and tone playback completes. */
    @Before
    fun shortAudio() {
        // Ten milliseconds of looper time, so a single 50 ms idleUntil step plays a sound to its
        // end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
    }

    /** Lets the answers still on their way land in this test, not in the next one's application. */
    @After
    fun settle() {
        // The condition never holds, so this always idles for the full second of real time; the
        // false result is ignored.
        idleUntil(1_000) { false }
    }

    /** Runs the main looper, its clock moving on, until [done] holds or ten seconds pass. */
    private fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        // Real time bounds the wait. Each round advances the looper clock by 50 ms, checks done,
        // then sleeps 20 ms so other threads can answer. The default 10 000 ms therefore allows at
        // most 500 rounds, about 25 s of looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /**
     * Fails the test when the view has no click listener, since performClick then returns false.
     */
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Clicks the child [id] of the first row of [list] that shows [label]. */
    private fun clickRow(list: RecyclerView, label: String, id: Int = View.NO_ID) {
        // Rows bind asynchronously, so the label is waited for before a row is picked; the first
        // matching row is the one used.
        assertTrue(idleUntil { (0 until list.childCount).any { shownTexts(list.getChildAt(it)).contains(label) } })
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { shownTexts(it).contains(label) }
        // With the default NO_ID the row itself is clicked, otherwise its child with that id.
        assertTrue((if (id == View.NO_ID) row else row.findViewById(id)).performClick())
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    private fun toastShown(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun wordTabShowsTodaysPlanAndOpensTheDailyStudy() {
        // A plan of 10 a day on book 3.
        planner("13800000901", 3, 10)
        val (main, tab) = wordTab()
        assertTrue(idleUntil { text(tab, R.id.tv_wordbook_name) == "高考必备词汇" })
        // Four left today out of four: book 3 has four words (the daily study test goes through
        // four learn pages), so a plan of 10 shows 4.
        assertEquals("4", text(tab, R.id.tv_today_left_learn_num))
        assertEquals(" /4", text(tab, R.id.tv_wordbook_total_num))
        click(tab, R.id.btn_start_learn)
        assertTrue(next(main) is StudyWordActivity)
    }

    @Test
    fun wordBookCentreAddsAPlanWithTheChosenCount() {
        val u = user("13800000902")
        val (main, tab) = wordTab()
        // A user with no plan sees the no-plan layout, whose button leads to the word-book centre.
        assertTrue(idleUntil { tab.findViewById<View>(R.id.layout_no_study_plan).isShown })
        click(tab, R.id.btn_add_study_plan)
        val centre = next(main) as WordBookActivity
        val groups = centre.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idleUntil { groups.childCount == 2 })
        // Two groups, in the order the server gives them.
        assertEquals(listOf("大学", "高中"), (0 until 2).map { text(groups.getChildAt(it), R.id.tv_group_name) })
        clickRow(groups.getChildAt(0).findViewById(R.id.list_wordbook), "六级核心词汇")
        val detail = next(centre) as WordBookDetailActivity
        detail.findViewById<WheelView>(R.id.wheelView_word_num).currentItem = 1 // 10, 20, 30 ...
        click(detail.window.decorView, R.id.btn_start_study)
        assertTrue(toastShown("添加成功"))
        assertEquals(2L, u.currentBook)
        assertEquals(20, u.books[2L]!!.planWordNum)
        // Adding the plan finishes both the detail screen and the centre behind it.
        assertTrue(detail.isFinishing && centre.isFinishing)
    }

    @Test
    fun myPlansSwitchesTheCurrentBook() {
        val u = planner("13800000903", 1, 10)
        WordModel.wordApi.addStudyPlan(2, 20).blockingFirst()
        // Two plans, then back to book 1, so that choosing book 2 in the plan list is a real
        // switch.
        WordModel.wordApi.changeStudyPlan(1).blockingFirst()
        val (main, tab) = wordTab()
        assertTrue(idleUntil { tab.findViewById<View>(R.id.layout_has_study_plan).isShown })
        click(tab, R.id.btn_change_study_plan)
        val plans = next(main) as ChangeStudyPlanActivity
        clickRow(plans.findViewById(R.id.list_wordbook), "六级核心词汇", R.id.btn_start_study)
        assertTrue(toastShown("切换词书成功"))
        assertEquals(2L, u.currentBook)
    }

    @Test
    fun dailyStudyLearnsExamsUploadsAndChecksIn() {
        val u = planner("13800000904", 3, 10)
        val (main, tab) = wordTab()
        assertTrue(idleUntil { text(tab, R.id.tv_today_left_learn_num) == "4" })
        click(tab, R.id.btn_start_learn)
        val study = next(main) as StudyWordActivity
        var pages = 0
        // The loop stops after 30 pages, so a screen that stops advancing ends it instead of
        // hanging the test.
        while (!study.isFinishing && pages < 30) {
            assertTrue(idleUntil { study.isFinishing || currentPage(study) != null })
            val page = currentPage(study) ?: break
            pages++
            if (page is WordExamFragment) {
                val options = page.requireView().findViewById<RecyclerView>(R.id.layout_option)
                // The right option's index comes from the page's own exam data, and the option
                // rows are clicked by that same index.
                val right = page.wordLearnPage!!.wordExamEntity!!.options!!.indexOfFirst { it.is_right == 1 }
                assertTrue(idleUntil { options.childCount == 4 })
                options.getChildAt(right).performClick()
            } else {
                click(page.requireView(), R.id.btn_next_question)
            }
            // Waits until the fragment is replaced or the study closes. The result is not
            // asserted; a stuck page shows up in the page cap and the count.
            idleUntil { study.isFinishing || currentPage(study) !== page }
        }
        assertEquals(12, pages) // 4 learn pages, 4 first-exam pages, 4 second-exam pages
        // After the last exam the study starts the word check-in screen, and the server counts all
        // four words of book 3 as learned.
        assertTrue(next(study) is WordCheckInActivity)
        assertEquals(4, server.state().bookLearned(u, 3))
        assertTrue(getStudyWordProgress(study) == null)
    }

    private fun currentPage(a: FragmentActivity) =
        a.supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseWordExamFragment

    @Test
    fun reviewAsksEachLearnedWordTwiceAndClosesWhenAllAreRight() {
        val u = planner("13800000905", 3, 10)
        // Every word of book 3 gets isStudy = 1, so the review has all four words to ask.
        for (w in server.state().bookWords(3)) server.state().ws(u, w.id).isStudy = 1
        val main = wordListAskedFor()
        val list = next(main) as WordListActivity
        click(list.window.decorView, R.id.tv_study)
        val review = next(list) as ReviewWordActivity
        var pages = 0
        while (!review.isFinishing && pages < 20) {
            assertTrue(idleUntil { review.isFinishing || currentPage(review) != null })
            val page = currentPage(review) as? WordExamFragment ?: break
            pages++
            val options = page.requireView().findViewById<RecyclerView>(R.id.layout_option)
            val right = page.wordLearnPage!!.wordExamEntity!!.options!!.indexOfFirst { it.is_right == 1 }
            assertTrue(idleUntil { options.childCount == 4 })
            // The word asked (type 2) shows meanings to choose from, the meaning asked (type 3) shows words.
            val shown = (0 until 4).map { options.getChildAt(it).findViewById<TextView>(R.id.tv_option_learn_word).text.toString() }
            // The four options must be exactly book 3's four meanings or four words, in any order.
            val choices = server.state().bookWords(3).map { if (page.wordLearnPage!!.wordPageType == 2) it.intro else it.text }
            assertEquals(choices.sorted(), shown.sorted())
            options.getChildAt(right).performClick()
            idleUntil { review.isFinishing || currentPage(review) !== page }
        }
        // Four words asked twice each makes 8 pages.
        assertEquals(8, pages)
        assertTrue(review.isFinishing)
        assertTrue(getReviewWordProgress(review) == null)
    }

    /** Back on the word list from a review left midway, its button offers to go on with it. */
    @Test
    fun wordListOffersToResumeASavedReview() {
        val u = planner("13800000914", 3, 10)
        for (w in server.state().bookWords(3)) server.state().ws(u, w.id).isStudy = 1
        val main = wordListAskedFor()
        // Built by hand from the intent the main activity started, keeping the controller for
        // pause and resume.
        val list = Robolectric.buildActivity(WordListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val root = list.get().window.decorView
        assertEquals("开始复习", text(root, R.id.tv_study))
        click(root, R.id.tv_study)
        assertTrue(next(list.get()) is ReviewWordActivity)
        // Resuming the list after a review was left open turns the button into 继续复习.
        list.pause().resume()
        assertEquals("继续复习", text(root, R.id.tv_study))
    }

    /** The word list started without a word book, as its start method allows, shows the default title. */
    @Test
    fun wordListWithoutABookShowsTheDefaultTitle() {
        user("13800000916")
        // An intent with no extras at all.
        val list = Robolectric.buildActivity(WordListActivity::class.java, Intent(app, WordListActivity::class.java)).setup().get()
        assertEquals("单词列表", text(list.window.decorView, R.id.tv_title))
    }

    @Test
    fun wordListShowsLearnedWordsAndRevealsTheMeaning() {
        val u = planner("13800000906", 3, 10)
        val first = server.state().bookWords(3)[0]
        // Only the first word is studied, so the learned page shows exactly one row.
        server.state().ws(u, first.id).isStudy = 1
        val main = wordListAskedFor()
        val list = next(main) as WordListActivity
        list.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem = 1 // 已学习
        // Index 1 is the learned page's fragment.
        val page = list.supportFragmentManager.fragments.filterIsInstance<WordListFragment>()[1].requireView()
        val rows = page.findViewById<RecyclerView>(R.id.loadMoreRecycler)
        assertTrue(idleUntil { rows.childCount == 1 && rows.getChildAt(0).findViewById<TextView>(R.id.tv_word)?.text?.toString() == first.text })
        // Tapping the mask reveals the meaning and also has the word spoken.
        click(rows.getChildAt(0), R.id.mask_word_meaning)
        assertTrue(idleUntil { rows.getChildAt(0).findViewById<View>(R.id.tv_word_meaning).isShown })
        assertEquals(first.intro, text(rows.getChildAt(0), R.id.tv_word_meaning))
        // the word is spoken through the app's ExoPlayer list player
        val player = SimplePlayer.getInstance(app)
        // The spoken audio is chosen by word id, as word_<id>.mp3.
        assertTrue(player.currentAudio!!.path.endsWith("/word_${first.id}.mp3"))
        assertTrue(idleUntil { player.playStatus == PlayerState.PLAYING })
    }

    /** Word list → word detail: mark held, add and delete an own sentence, report an error. */
    @Test
    fun wordDetailMarksHeldKeepsSentencesAndReportsErrors() {
        val u = planner("13800000907", 3, 10)
        val first = server.state().bookWords(3)[0]
        // Familiarity 3f is shown as 3.0.
        server.state().ws(u, first.id).familiarity = 3f
        val main = wordListAskedFor()
        val list = next(main) as WordListActivity
        val rows = list.supportFragmentManager.fragments.filterIsInstance<WordListFragment>()[0].requireView()
            .findViewById<RecyclerView>(R.id.loadMoreRecycler)
        clickRow(rows, first.text, R.id.btn_watch_detail)
        val detail = next(list) as WordDetailActivity
        val root = detail.window.decorView
        assertTrue(idleUntil { text(root, R.id.tv_familiar) == "3.0" })
        click(root, R.id.btn_change_hold)
        // The label only changes after the server answers; isHold is 1 on the server by then.
        assertTrue(idleUntil { text(root, R.id.btn_change_hold) == "已掌握" })
        assertEquals(1, server.state().ws(u, first.id).isHold)

        root.findViewById<EditText>(R.id.et_make_sentences).setText("I walk across the campus.")
        click(root, R.id.btn_submit)
        val sentences = root.findViewById<RecyclerView>(R.id.list_making_sentence)
        // One sentence on the server and one row; deleting the row then empties the server's list.
        assertTrue(idleUntil { sentences.childCount == 1 })
        assertEquals(listOf("I walk across the campus."), u.sentences.map { it.text })
        click(sentences.getChildAt(0), R.id.btn_delete)
        assertTrue(idleUntil { u.sentences.isEmpty() })

        click(root, R.id.btn_feedback)
        val report = next(detail) as WordFeedBackActivity
        // Submitting is checked in order: a reason must be chosen, then described, and only then
        // is the report sent, carrying the word's id as a string.
        click(report.window.decorView, R.id.btn_feedback_submit)
        assertEquals("请选择报错原因", ShadowToast.getTextOfLatestToast())
        report.findViewById<RadioButton>(R.id.radio_2_4).performClick()
        click(report.window.decorView, R.id.btn_feedback_submit)
        assertEquals("请详细描述报错原因哦~", ShadowToast.getTextOfLatestToast())
        report.findViewById<View>(R.id.editText_2).findViewById<EditText>(R.id.et_make_sentences).setText("音标不对")
        click(report.window.decorView, R.id.btn_feedback_submit)
        assertTrue(toastShown("反馈成功"))
        assertEquals(first.id.toString(), u.reports.last()["words_id"])
    }

    @Test
    fun checkInPosterIsSharedToWeChat() {
        val u = planner("13800000908", 1, 10)
        val words = server.state().bookWords(1).take(10)
        // Progress is a JSON object of word id to 1, so ids 7 and 8 would give {"7":1,"8":1}. It
        // is sent for today's plan, and ten words learned match the plan of 10.
        WordModel.wordApi.updateStudyWordProgress(words.joinToString(",", "{", "}") { "\"${it.id}\":1" },
            server.state().todayPlan(u).id).blockingFirst()
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true)
        try {
            val (main, tab) = wordTab()
            // The left button's label depends on the day's progress, so the test waits for this
            // label and for the button to show.
            assertTrue(idleUntil { text(tab, R.id.btn_left) == "打卡记录成长" && tab.findViewById<View>(R.id.btn_left).isShown })
            click(tab, R.id.btn_left)
            val checkIn = next(main) as WordCheckInActivity
            assertTrue(idleUntil { text(checkIn.window.decorView, R.id.tv_learned_num) == "10" })
            click(checkIn.window.decorView, R.id.btn_wechat)
            assertTrue(toastShown("分享成功"))
            // Sharing to WeChat finishes the check-in screen.
            assertTrue(checkIn.isFinishing)
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false)
        }
    }

    @Test
    fun finishedBookPosterShowsTheBook() {
        val u = planner("13800000909", 3, 10)
        val words = server.state().bookWords(3)
        // All of book 3 is learned, so the left button offers the finished-book poster instead.
        WordModel.wordApi.updateStudyWordProgress(words.joinToString(",", "{", "}") { "\"${it.id}\":1" },
            server.state().todayPlan(u).id).blockingFirst()
        val (main, tab) = wordTab()
        assertTrue(idleUntil { text(tab, R.id.btn_left) == "分享战绩" && tab.findViewById<View>(R.id.btn_left).isShown })
        click(tab, R.id.btn_left)
        val poster = next(main) as WordbookCheckInActivity
        assertEquals("高考必备词汇4词的学习，打卡记录自己每一次的坚持和进步吧！", text(poster.window.decorView, R.id.tv_wordbook_name))
        assertTrue(text(poster.window.decorView, R.id.tv_finish_data).startsWith("于20"))
    }

    @Test
    fun joiningASchoolShowsItOnTheWordTab() {
        val u = planner("13800000910", 3, 10)
        val (main, tab) = wordTab()
        assertTrue(idleUntil { tab.findViewById<View>(R.id.layout_not_join_school).isShown })
        click(tab, R.id.btn_join_school)
        val search = next(main) as SearchSchoolActivity
        // The search text filters the list; the first row showing 北京大学 is clicked, and the
        // MaterialDialog that follows is confirmed.
        search.findViewById<EditText>(R.id.editText).setText("北京")
        clickRow(search.findViewById(R.id.recyclerView), "北京大学")
        confirm()
        assertTrue(toastShown("加入成功"))
        // The server stores school id 1, and the tab swaps to the my-school layout.
        assertEquals(1, u.schoolId)
        assertTrue(idleUntil { tab.findViewById<View>(R.id.layout_my_school).isShown })
        assertEquals("北京大学", text(tab.findViewById(R.id.layout_my_school), R.id.tv_school_name))
    }

    /** The study shell's efficiency tab: its ring opens the reminder page, whose image closes it. */
    @Test
    fun efficiencyRingOpensTheReminder() {
        server.state().grantCourse(user("13800000911"), 1, 365, 1, "")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StudyMenuActivity.start(host, CourseType.STANDARD, CourseInfo(1, "爱秀课", series_id = 1, sales_mode = 1, topic_answer_form = 1))
        val shell = next(host) as StudyMenuActivity
        shell.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_efficiency
        val tab = shell.supportFragmentManager.fragments.first { it is EfficiencyFragment }.requireView()
        // The efficiency tab's ring opens EfficiencyRemindActivity; that screen's toolbar content
        // closes it.
        click(tab, R.id.ring)
        val remind = next(shell) as EfficiencyRemindActivity
        click(remind.window.decorView, R.id.toolbar_content)
        assertTrue(remind.isFinishing)
    }

    /** The study plan's reminder time, picked on the two wheels of the time sheet. */
    @Test
    fun timeSheetSetsTheReminderTime() {
        val u = user("13800000912")
        val plan = Robolectric.buildActivity(StudyPlanActivity::class.java,
            Intent(app, StudyPlanActivity::class.java).putExtra("data", 1).putExtra("lesson_course_id", 1)).setup().get()
        // The plan text only appears after the plan request answers, and the time sheet is opened
        // only then.
        assertTrue(idleUntil { plan.findViewById<TextView>(R.id.tv_study_plan).text.isNotEmpty() })
        click(plan.window.decorView, R.id.layout_remind_time)
        // The sheet is a fragment found by ChooseTimeDialog.TAG, waited for until its view exists.
        idleUntil { plan.supportFragmentManager.findFragmentByTag(ChooseTimeDialog.TAG)?.view != null }
        val sheet = plan.supportFragmentManager.findFragmentByTag(ChooseTimeDialog.TAG)!!.requireView()
        sheet.findViewById<WheelView>(R.id.wheelView_hour).currentItem = 9
        sheet.findViewById<WheelView>(R.id.wheelView_minute).currentItem = 5
        click(sheet, R.id.btn_confirm)
        // Hour wheel 9 and minute wheel 5 are saved in seconds: (9 × 60 + 5) × 60 = 32 700.
        assertTrue(idleUntil { server.state().run { u.plans[1]?.remindTime == (9 * 60 + 5) * 60L } })
    }

    /** The lesson summary (SummaryActivity, as the lesson player opens it) over a saved lesson of [packets]. */
    private fun summary(vararg packets: LessonPagePacket, canSeeOrigin: Boolean = false): SummaryActivity {
        user("13800000913")
        val category = LessonCategory(CourseInfo(1, "爱秀课"), LevelInfo(1, "LV1", 1, 0), UnitInfo(1, "Unit 1", 1, 0),
            topicInfo = TopicList.TopicInfo(1, "Hello"))
        // The summary reads the lesson saved for this category, so the lesson is saved before the
        // screen starts.
        LessonCacheManager.saveLastLesson(category, LessonEntity(category, lessonPagePackets = packets.toMutableList(), canSeeOrigin = canSeeOrigin))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SummaryActivity.start(host, "Hello", 60, 1, null, category, 0L)
        return next(host) as SummaryActivity
    }

    /**
     * A repeat question (type 6) with one audio file named after the text and a voice result
     * carrying the given score.
     */
    private fun repeat(text: String, score: Int) = LessonPagePacket(question = Question(type = 6, audio_path = arrayListOf("$text.mp3")),
        type = 6, score = score, voiceResult = BaseResultModel(text, score.toDouble()), voiceResultType = 3)

    /** Difficult points: the weak repeat sentences under their type; a tapped speaker plays until its audio ends. */
    @Test
    fun summaryDifficultPointsPlayTheTappedSentence() {
        // Two seconds of audio, so the speaking animation runs long enough to be seen before
        // playback ends.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val activity = summary(repeat("Good morning.", 60), repeat("See you.", 70))
        val groups = activity.findViewById<RecyclerView>(R.id.list_difficult)
        // Both weak sentences fall into one group, titled 句子复述.
        assertTrue(idleUntil { groups.childCount == 1 })
        assertEquals("句子复述", text(groups.getChildAt(0), R.id.tv_title))
        val sentences = groups.getChildAt(0).findViewById<RecyclerView>(R.id.list_difficult_sentence)
        assertEquals(listOf("Good morning.", "See you."), (0 until 2).map { text(sentences.getChildAt(it), R.id.tv_sentence) })
        fun speaking() = (0 until 2).map { ViewUtils.getAnimationDrawable(sentences.getChildAt(it).findViewById(R.id.iv_origin_voice))?.isRunning == true }
        click(sentences.getChildAt(1), R.id.btn_origin_voice)
        // Within the first second only the tapped second row animates; later both stop once its
        // audio is over.
        assertTrue(idleUntil(1_000) { speaking() == listOf(false, true) })
        assertTrue(idleUntil { speaking() == listOf(false, false) })
    }

    /** Coin records: answers, recordings and the viewed original, and their total. */
    @Test
    fun summaryCoinRecordsAddUp() {
        // Answer coins 4, recording coins 1 and the viewed original, shown as -100, make three
        // rows; the total is 4 + 1 − 100 = −95.
        val activity = summary(LessonPagePacket(type = 1, coin = 4), LessonPagePacket(type = 100, coin = 1), canSeeOrigin = true)
        val rows = activity.findViewById<RecyclerView>(R.id.list_coin)
        assertTrue(idleUntil { rows.childCount == 3 })
        assertEquals(listOf("答题正确", "4", "主动录音", "1", "查看原文", "-100"), (0 until 3).flatMap { shownTexts(rows.getChildAt(it)) })
        assertEquals("共获得-95秀币", text(activity.window.decorView, R.id.tv_total_coin))
    }
}
