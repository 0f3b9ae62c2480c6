package com.telrilio.english.module.lesson

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.liulishuo.okdownload.OkDownloadProvider
import com.telrilio.english.R
import com.telrilio.english.StartSupport
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.Word
import com.telrilio.english.module.lesson.question.MatchingFragment
import com.telrilio.english.module.lesson.question.SortFragment
import com.telrilio.english.module.lesson.question.SortQuestionAdapter
import com.telrilio.english.module.lesson.bean.UnitListEntity
import com.telrilio.english.module.lesson.question.choice.ChoiceFragment
import com.telrilio.english.module.lesson.question.choice.PictureChoiceFragment
import com.telrilio.english.module.lesson.question.fillblank.FillBlankFragment
import com.telrilio.english.module.lesson.question.fillblank.SpellFillBlankFragment
import com.telrilio.english.module.lesson.question.sound.ReadingStatementFragment
import com.telrilio.english.module.lesson.question.sound.VoiceDialogueFragment
import com.telrilio.english.module.lesson.question.sound.VoiceReadFragment
import com.telrilio.english.module.lesson.question.sound.VoiceRetellFragment
import com.telrilio.english.player.Player
import com.telrilio.english.widget.RecordRippleView
import com.telrilio.english.module.study.LessonFragment
import com.telrilio.english.module.study.LessonGoingFragment
import com.telrilio.english.module.study.StudyMenuActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Shared setup of the lesson tests: a learner who owns the standard course opens a topic from the study area's lesson tab. */
object LessonSupport {
    val s = StartSupport
    val ishow = CourseInfo(1, "爱秀课", series_id = 1, sales_mode = 1, topic_answer_form = 1)

    /** Lets [ms] of the main looper's clock pass (timers, animations, the stand-in players' completions). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Logs [phone] in, grants it the standard course and returns the server's user. */
    fun learner(phone: String) = s.server.state().let { st ->
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Robolectric's MediaPlayer plays any file for one second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        s.grantStartPermissions()
        // The app's one audio player outlives a test in Robolectric's sandbox, with an earlier test's media player.
        Player.getInstance().releasePlayer()
        // On a device okdownload's manifest provider hands it the context.
        if (OkDownloadProvider.context == null) OkDownloadProvider.context = s.app
        val u = st.userByToken(s.loggedIn(phone).userTokenInfo!!.token)
        synchronized(st) { st.grantCourse(u, 1, 365, 1, "lesson-test") }
        u
    }

    /** The study area's lesson tab of the standard course (or of [course]), on its first unit page. */
    fun lessonTab(type: CourseType = CourseType.STANDARD, course: CourseInfo = ishow): StudyMenuActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StudyMenuActivity.start(host, type, course)
        val shell = s.next(host) as StudyMenuActivity
        s.idleUntil { lessonPager(shell)?.adapter != null }
        return shell
    }

    /** Taps topic [index] of the lesson tab's first theme page (or of theme [theme]) and brings up the lesson player once its zip is unzipped. */
    fun openTopic(shell: StudyMenuActivity, index: Int = 0, theme: Long? = null): NormalLessonActivity {
        var list: RecyclerView? = null
        val lessonTab = shell.supportFragmentManager.fragments.filterIsInstance<LessonFragment>().first()
        s.idleUntil {
            list = lessonTab.childFragmentManager.fragments.filterIsInstance<LessonGoingFragment>()
                    .firstOrNull { theme == null || it.arguments?.getParcelable<UnitListEntity>("data")?.themeInfo?.id == theme }?.view?.findViewById(R.id.recyclerView)
            // A short list page may show fewer rows than it holds.
            list?.takeIf { (it.adapter?.itemCount ?: 0) > index && it.findViewHolderForAdapterPosition(index) == null }?.let { it.scrollToPosition(index); pass(20) }
            list?.findViewHolderForAdapterPosition(index) != null
        }
        list!!.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return s.next(shell, 20_000) as NormalLessonActivity
    }

    private fun lessonPager(shell: StudyMenuActivity) =
            shell.supportFragmentManager.fragments.filterIsInstance<LessonFragment>().firstOrNull()?.view?.findViewById<ViewPager>(R.id.viewpager)

    /** Ends [activities] as the system would, so their pages let go of the app's one audio player and speech engine. */
    fun close(vararg activities: Activity) = activities.forEach {
        // (Robolectric's ActivityController.of(it) throws for an activity that a controller already runs.)
        val run = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        runCatching { run.callActivityOnPause(it) }; runCatching { run.callActivityOnStop(it) }; runCatching { run.callActivityOnDestroy(it) }
    }

    fun page(player: NormalLessonActivity): Fragment? = player.supportFragmentManager.findFragmentById(R.id.container)

    /** The microphone: a loud tone scores high at the speech-engine stand-in, silence scores 0. */
    fun voice(loud: Boolean) = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            for (i in offset until offset + size) a[i] = if (loud) (if (i % 2 == 0) 8000 else -8000).toShort() else 0
            return size
        }
    })

    /** Answers the current page as a learner would, rightly or not; returns false while it is not ready for an answer. */
    fun answer(page: Fragment, right: Boolean): Boolean {
        val v = page.view ?: return false
        return when (page) {
            is ChoiceFragment -> {
                @Suppress("UNCHECKED_CAST")
                val answers = ChoiceFragment::class.java.getDeclaredField("answerList").apply { isAccessible = true }.get(page) as List<Answer>
                val options = v.findViewById<ViewGroup>(R.id.layout_choice)
                val i = answers.indexOfFirst { (it.is_right == 1) == right }
                val option = options.getChildAt(i)?.findViewById<TextView>(R.id.textView)
                if (option?.isEnabled == true && option.isShown) option.performClick() else false
            }
            is PictureChoiceFragment -> {
                val option = page.childViewHolderList.getOrNull(page.answerList.indexOfFirst { (it.data.is_right == 1) == right })?.view
                if (option?.isEnabled == true && option.isShown) option.performClick() else false
            }
            // Matching pages and pages of unknown types: the first button says yes, the other no.
            is MatchingFragment -> {
                val options = v.findViewById<ViewGroup>(R.id.layout_answer)
                if (!v.findViewById<View>(R.id.layout_question).isShown || !options.getChildAt(0).isEnabled) return false
                val yes = page.mLessonPagePacket.question!!.answerList!!.first { it.text == "Yes" }.is_right == 1
                options.getChildAt(if (yes == right) 0 else 1).performClick()
            }
            // Word bank: one word a call into the first open blank, then submit.
            is FillBlankFragment -> {
                val submit = v.findViewById<View>(R.id.btn_submit)
                if (submit.isShown && submit.isEnabled) return submit.performClick()
                val blanks = v.findViewById<ViewGroup>(R.id.flowLayout_question)
                val open = (0 until blanks.childCount).any { blanks.getChildAt(it).findViewById<TextView>(R.id.tv_word).text.isNullOrEmpty() }
                if (!open || !v.findViewById<View>(R.id.layout_bottom).isShown) return false
                val rights = page.mLessonPagePacket.question!!.answerList!!.filter { it.is_right == 1 }.map { it.text }
                val tags = v.findViewById<ViewGroup>(R.id.flowLayout_answer)
                (0 until tags.childCount).map { tags.getChildAt(it) }.firstOrNull {
                    it.findViewById<TextView>(R.id.tv_word).let { w -> w.isEnabled && (w.text.toString() in rights) == right }
                }?.performClick() ?: false
            }
            // Sort: drag the words into the given order (the drag callback moves them with itemMove), then submit.
            is SortFragment -> {
                val submit = v.findViewById<View>(R.id.btn_submit)
                if (!submit.isShown || !submit.isEnabled || Player.getInstance().isPlaying) return false
                val adapter = v.findViewById<RecyclerView>(R.id.list_sort).adapter as SortQuestionAdapter
                if (right) page.mLessonPagePacket.question!!.answerList!!.forEachIndexed { to, a ->
                    adapter.itemMove(adapter.data.indexOfFirst { it.text == a.text }, to)
                }
                submit.performClick()
            }
            // Spelling: once a sub-question's audio has started, type its blank, submit; at the end go on.
            is SpellFillBlankFragment -> {
                listOf(R.id.btn_next, R.id.btn_submit_question).map { v.findViewById<View>(it) }
                        .firstOrNull { it.isShown && it.isEnabled }?.let { return it.performClick() }
                val words = v.findViewById<TagFlowLayout>(R.id.flowLayout_question)
                if (!words.isShown || v.findViewById<View>(R.id.iv_loading).isShown) return false
                val i = (0 until words.childCount).firstOrNull {
                    words.getChildAt(it).findViewById<EditText>(R.id.et_word).let { e -> e.isShown && e.text.isEmpty() }
                } ?: return false
                words.getChildAt(i).findViewById<EditText>(R.id.et_word).setText(if (right) (words.adapter.getItem(i) as Word).text else "zzz")
                true
            }
            is ReadingStatementFragment -> v.findViewById<View>(R.id.btn_finish_reading).let { it.isShown && it.performClick() }
            is VoiceReadFragment, is VoiceRetellFragment, is VoiceDialogueFragment -> {
                val rec = v.findViewById<RecordRippleView>(R.id.audio_recorder)
                if (!rec.isPlaying) return false
                // The recorder takes no second tap within 800 ms of real time; a learner's turns lie seconds apart.
                pass(1500); lastClick.setLong(null, 0); rec.performClick()
            }
            else -> false
        }
    }

    private val lastClick = com.telrilio.english.utils.ButtonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }
    private val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }
    private val drawingTime = Class.forName("android.view.View\$AttachInfo").getDeclaredField("mDrawingTime").apply { isAccessible = true }

    /** Plays the player's pages until it closes, each answered once; returns the page types met, in order. */
    fun playThrough(player: NormalLessonActivity, right: Boolean = true, pages: Int = 20, onPage: (BaseLessonFragment) -> Unit = {}): List<Int> {
        val met = mutableListOf<Int>()
        var answered: Fragment? = null
        val end = System.currentTimeMillis() + 90_000
        val frame = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        while (!player.isFinishing && met.size <= pages && System.currentTimeMillis() < end) {
            pass(250)
            // A drawn frame runs the views' own animations (Robolectric draws none by itself), at the clock's time as a device's frame does.
            drawingTime.setLong(attachInfo.get(player.window.decorView), android.os.SystemClock.uptimeMillis())
            player.window.decorView.draw(frame)
            val p = page(player) as? BaseLessonFragment ?: continue
            if (met.isEmpty() || p !== answered && met.size < player.mLessonEntity.curIndex + 1) {
                met.add(p.mLessonPagePacket.type)
                onPage(p)
            }
            // Question pages take another answer after a wrong one while chances remain.
            if ((p !== answered || p !is ReadingStatementFragment) && answer(p, right)) answered = p
        }
        return met
    }
}
