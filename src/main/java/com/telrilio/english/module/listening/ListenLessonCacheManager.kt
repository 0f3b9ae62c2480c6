/*
 * Persists listening progress as Gson-serialised ListenLearnEntity JSON in files under the app's
 * external files directory. For a CourseInfo, the path is built from three hashed segments: the
 * listen folder, the course id and the file name, each passed through stringToMD5. The directories
 * are created on demand. The LessonCategory overloads instead use whatever file that category's
 * getProgressFile returns. Reads return null for an empty or missing file or for malformed JSON,
 * and each save writes the whole entity again.
 */
package com.telrilio.english.module.listening

import android.text.TextUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.listening.bean.ListenLearnEntity
import com.telrilio.english.module.lesson.stringToMD5
import java.io.File

object ListenLessonCacheManager {

    /***更新课程进度 学习进度全部清0*/
    fun clear(lessonCategory: LessonCategory): ListenLearnEntity? {
        // When no progress is stored yet, nothing is written and null is returned. Otherwise the
        // entity is cleared and saved back to the same file.
        val lastLearnLesson = getLastLearnLesson(lessonCategory)
        if (lastLearnLesson != null) {
            lastLearnLesson.clear()
            saveLastLesson(lessonCategory, lastLearnLesson)
        }
        return lastLearnLesson
    }

    fun saveLastLesson(lessonEntity: LessonCategory, listenLearnEntity: ListenLearnEntity) {
        FileIOUtils.writeFileFromString(lessonEntity.getProgressFile(), Gson().toJson(listenLearnEntity))
    }

    fun getLastLearnLesson(lessonEntity: LessonCategory): ListenLearnEntity? {
        val readFile2String =
            FileIOUtils.readFile2String(lessonEntity.getProgressFile())
        var result: ListenLearnEntity? = null
        try {
            // An empty read, as for a file that does not exist yet, leaves the result null instead
            // of parsing it.
            if (!TextUtils.isEmpty(readFile2String)) {
                result = Gson().fromJson(readFile2String, ListenLearnEntity::class.java)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return result
    }

    fun getLastLearnLesson(courseInfo: CourseInfo?): ListenLearnEntity? {
        if (courseInfo == null) {
            return null
        }
        val stringFile = FileIOUtils.readFile2String(getProgressFile(courseInfo))
        var s: ListenLearnEntity? = null
        try {
            if (!TextUtils.isEmpty(stringFile)) {
                s = Gson().fromJson(stringFile, ListenLearnEntity::class.java)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return s
    }

    //获取听力课程的路径
    fun getCourseDocument(courseInfo: CourseInfo): File {
        val path = PathUtils.getExternalAppFilesPath() + File.separator + "listen".stringToMD5() + File.separator +
                courseInfo.id.toString().stringToMD5()
        val file = File(path)
        // Creates the folder if it is missing, so later writes into it have a directory to land
        // in.
        FileUtils.createOrExistsDir(file)
        return file
    }

    fun getProgressFile(courseInfo: CourseInfo): File {
        val s = getCourseDocument(courseInfo).absolutePath + File.separator + "progress.json".stringToMD5()
        val file = File(s)
        // Only the parent directories are created here; the progress file itself appears when
        // saveLastLesson first writes it.
        com.melmemex.utils.FileUtils.createParentFile(file)
        return file
    }

}
