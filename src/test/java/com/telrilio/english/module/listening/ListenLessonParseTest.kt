package com.telrilio.english.module.listening

import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * The rule that opening a listening topic rests on: the topic zip that the stand-in server
 * serves is parsed into one question type per section, each page carrying the question that its
 * page type reads, and the parsed lesson is kept as the progress that the study screen resumes.
 */
@RunWith(RobolectricTestRunner::class)
class ListenLessonParseTest {

    @Test
    fun topicZipParsesIntoPagesThatCarryTheirQuestions() {
        val server = StubServer.start(0)
        try {
            val category = LessonCategory(CourseInfo(8, "四级听力入门"), LevelInfo(81, "四级", 1, 0),
                    UnitInfo(811, "Intro", 1, 0), topicInfo = TopicList.TopicInfo(8001, "Campus"))
            unzip(URL(server.apiBase().replace("/api/", "/files/lesson/8001.zip")), category.getZipDocument())

            val entity = ListenLessonParse().parseListenLesson(category)!!

            assertEquals(listOf(1, 2, 3, 4), entity.lessonPageList.map { it.type })
            val pages = entity.lessonPageList.associate { it.type to it.listenPagePacket.listenPagePacket!! }
            assertTrue(pages.getValue(1).all { it.listenPageType == 2 && it.listenWordEntity != null })
            assertTrue(pages.getValue(2).all { it.listenPageType == 3 && it.wordQuestion != null })
            assertTrue(pages.getValue(3).all { it.listenPageType == 4 && it.fillBlankQuestion != null })
            assertTrue(pages.getValue(4).all { it.listenPageType == 5 && it.realExamQuestion != null })
            assertEquals(entity.lessonPageList.size, ListenLessonCacheManager.getLastLearnLesson(category)?.lessonPageList?.size)
        } finally {
            server.stop()
        }
    }

    private fun unzip(url: URL, dir: File) {
        ZipInputStream(url.openStream()).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: break
                val out = File(dir, e.name)
                if (e.isDirectory) out.mkdirs() else { out.parentFile.mkdirs(); out.outputStream().use { zip.copyTo(it) } }
            }
        }
    }
}
