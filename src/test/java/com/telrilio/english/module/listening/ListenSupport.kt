package com.telrilio.english.module.listening

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.StartSupport
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.StudyMenuActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import stubserver.State
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * The listening tests' set-up (test classes run with StartApp): the one stand-in server and a user logged in there
 * by SMS, HTTP calls run at once on the calling thread so that idling the main looper delivers every answer,
 * and the listening course opened in the study area's course shell as the course list opens it.
 */
object ListenSupport {
    val server get() = StartSupport.server

    /** Runs Schedulers.io() work in place; undo with [after]. */
    fun before() {
        // No lesson progress or topic zip of an earlier test (the app's files folder outlives it too).
        category(CourseInfo(8, ""), 0).getCourseDocument().deleteRecursively()
        ListenLessonCacheManager.getCourseDocument(CourseInfo(8, "")).deleteRecursively()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Every audio the app plays lasts half a second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    fun after() = RxJavaPlugins.reset()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [ms] of looper time pass (audio ends, delayed steps run). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A plain activity to start screens from, as the screen that leads to them does. */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A logged-in user who owns the listening course [courseId] (a test's own grant, as a paid order would). */
    fun owner(phone: String, courseId: Int = 8): State.User {
        StartSupport.loggedIn(phone)
        synchronized(server.state()) {
            val u = server.state().userByMobile(phone)
            if (!server.state().owns(u, courseId)) server.state().grantCourse(u, courseId, 365, 0, null)
            return u
        }
    }

    /** The course as the server describes it. */
    fun course(courseId: Int = 8): CourseInfo = LessonModel.lessonApi.courseList(courseId, null).blockingFirst().result!!.courseInfo!!

    /** The study area's course shell for the course, started the way StudyMenuActivity.start starts it. */
    fun studyMenu(course: CourseInfo = course()): ActivityController<StudyMenuActivity> {
        val host = host()
        StudyMenuActivity.start(host, CourseType.parse(course.series_id), course)
        return next(host)
    }

    /** Every fragment of the activity, nested ones included. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        fun walk(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + walk(it.childFragmentManager) }
        return walk(activity.supportFragmentManager)
    }

    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T =
            fragments(activity).filterIsInstance<T>().first { it.view != null }

    /** Builds the activity that [from] started last, with its intent. */
    inline fun <reified T : Activity> next(from: Activity): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity
        require(intent.component?.className == T::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().also { idle() }
    }

    /** The category of topic [topicId] of course 8 (its zip folder depends only on the course and topic ids). */
    fun category(course: CourseInfo, topicId: Long, title: String = "Campus") = LessonCategory(course, LevelInfo(81, "四级", 1, 0),
            UnitInfo(811, "Intro", 1, 0), topicInfo = TopicList.TopicInfo(topicId, title))

    /** Puts the topic's zip, as the server serves it, unpacked where the app keeps it (as a finished download does). */
    fun unzipTopic(category: LessonCategory) {
        val dir = category.getZipDocument()
        ZipInputStream(URL(server.apiBase().replace("/api/", "/files/lesson/${category.topicInfo!!.id}.zip")).openStream()).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: break
                val out = File(dir, e.name)
                if (e.isDirectory) out.mkdirs() else { out.parentFile!!.mkdirs(); out.outputStream().use { zip.copyTo(it) } }
            }
        }
    }

    /** The lesson tab's first topic row, laid out. */
    fun firstRow(menu: StudyMenuActivity): View {
        val list = fragment<LessonListenGoingFragment>(menu).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Opens topic 8001 (its zip already downloaded) from the lesson tab of a new owner of course 8. */
    fun openTopic(phone: String): Pair<StudyMenuActivity, ListeningStudyActivity> {
        owner(phone)
        unzipTopic(category(course(), 8001))
        val menu = studyMenu().get()
        firstRow(menu).performClick()
        idle()
        return menu to next<ListeningStudyActivity>(menu).get()
    }

    fun <V : View> View.find(id: Int): V = findViewById(id)
}
