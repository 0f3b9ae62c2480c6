package com.telrilio.english.module.lesson

import android.os.Looper
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.telrilio.english.R
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.SwitchEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.File

/** MyApp pointed at the stand-in server before it reads its base URLs. */
class LessonTestApp : MyApp() {
    override fun onCreate() {
        SwitchEnv().saveCurApiUrl(this, LessonPlayerTest.server.apiBase())
        SwitchEnv().saveCurWebUrl(this, LessonPlayerTest.server.webBase())
        super.onCreate()
    }
}

/**
 * J18 + J1: a topic of the study area's lesson tab is downloaded and unzipped by DownloadDialogFragment, parsed as
 * LessonGoingFragment does on onUnZipSuccess, and NormalLessonActivity opens on its first page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LessonTestApp::class)
class LessonPlayerTest {
    companion object {
        val server: StubServer by lazy { StubServer.start(0) }
    }

    private fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    @Test
    fun downloadedTopicOpensInThePlayer() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // Robolectric's MediaPlayer plays any file for one second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) }
        val app = MyApp.getInstance()
        val phone = "13800000071"
        UserModel.userApi.sendCode(phone, 1).blockingFirst()
        val user = UserModel.userApi.login(mobile = phone, login_type = 1, code = server.lastSmsCode(phone)).blockingFirst().result
        UserManager.saveUserEntity(app, user)
        // The course as bought (the test's own call: no payment is ever made here).
        server.state().run { synchronized(this) { grantCourse(userByToken(user.userTokenInfo!!.token), 1, 365, 1, "lesson-test") } }

        // The lesson tab's data: the course catalogue, one category per theme (as LessonFragment builds it).
        val catalog = LessonModel.lessonApi.courseList(1).blockingFirst().result
        val unit = catalog.unitList!!.first()
        val category = LessonCategory(catalog.courseInfo!!, catalog.levelInfo!!, catalog.unitInfo!!, unit.partInfo, unit.themeInfo)
        val topic: TopicList = unit.topicList.first()

        // On a device okdownload's manifest provider hands it the context; the test does the same.
        if (com.liulishuo.okdownload.OkDownloadProvider.context == null) com.liulishuo.okdownload.OkDownloadProvider.context = app
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var opened: LessonEntity? = null
        val dialog = DownloadDialogFragment.newInstance(category, topic)
        dialog.unZipListener = object : DownloadDialogFragment.UnZipListener {
            override fun onUnZipSuccess(file: File, lessonCategory: LessonCategory, mTopic: TopicList?) {
                opened = parseLesson(lessonCategory, mTopic?.topicInfo)
                NormalLessonActivity.start(host, lessonCategory)
            }

            override fun onUnZipError(e: Throwable, lessonCategory: LessonCategory) {}
        }
        dialog.show(host.supportFragmentManager, "Download")
        assertTrue("download never finished: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), idleUntil { opened != null })
        assertTrue(File(category.getZipDocument(), "data.json").exists())

        val started = shadowOf(host).nextStartedActivity
        assertEquals(NormalLessonActivity::class.java.name, started.component!!.className)
        val player = Robolectric.buildActivity(NormalLessonActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pb = player.findViewById<ProgressBar>(R.id.pb_lesson)
        assertEquals(opened!!.lessonPagePackets.size, pb.max)
        assertEquals(1, pb.progress)
        assertNotNull(player.supportFragmentManager.findFragmentById(R.id.container))
    }
}
