/*
 * Stores lesson progress and exam state on the device. Progress is written as JSON into a
 * per-course file under the external app files directory; directory and file names are passed
 * through stringToMD5. The exam entity and the retake flag are kept in one EasyPreference group.
 * Save calls overwrite earlier data, and read calls return null or false when nothing is stored.
 */
package com.telrilio.english.module.lesson

import android.content.Context
import android.text.TextUtils

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.telrilio.english.common.MyApp
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.jiongbull.jlog.JLog
import com.melmemex.utils.EasyPreference

import java.io.File

object LessonCacheManager {

    /**
     * This is the name of the preference group that holds both the exam JSON and the retake flag.
     */
    const val LESSONCACHE_EXAM = "lesson_exam"
    const val LESSONCACHE_EXAM_KEY = "lesson_exam_key"

    const val LESSONCACHE_EXAM_CHANCE = "lessoncache_exam_chance"

    fun saveLastLesson(lessonCategory: LessonCategory, lessonEntity: LessonEntity) {
        FileIOUtils.writeFileFromString(lessonCategory.getProgressFile(), Gson().toJson(lessonEntity))
    }


    /**
     * Returns null when the file is empty or unreadable. Malformed JSON is printed and also gives
     * null; other exceptions propagate.
     */
    fun getLastLearnLesson(lessonCategory: LessonCategory): LessonEntity? {

        val lastLesson: LessonEntity?

        val jsonData = FileIOUtils.readFile2String(lessonCategory.getProgressFile())
        JLog.e("getLastLearnLesson", "111->${lessonCategory.getProgressFile().absolutePath}")
        if (TextUtils.isEmpty(jsonData)) {
            return null
        } else {
            try {
                lastLesson = Gson().fromJson(jsonData, LessonEntity::class.java);
                return lastLesson
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return null;

    }

    /**
     * Uses the same parsing as the category overload, but takes the path from
     * getProgressFile(courseInfo). A null course gives null.
     */
    fun getLastLearnLesson(courseInfo: CourseInfo?): LessonEntity? {

        courseInfo ?: return null

        val lastLesson: LessonEntity?

        val jsonData = FileIOUtils.readFile2String(getProgressFile(courseInfo))
        if (TextUtils.isEmpty(jsonData)) {
            return null
        } else {
            try {
                lastLesson = Gson().fromJson(jsonData, LessonEntity::class.java);
                return lastLesson
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return null;

    }


    fun getCourseDocument(courseInfo: CourseInfo): File {
        return getCourseDocument(courseInfo.id)
    }

    /**
     * Creates the shared course directory if it is missing, so callers always get a directory that
     * exists.
     */
    fun getCourseDirectory(): File {
        val courseParentPaths = PathUtils.getExternalAppFilesPath() + File.separator + "listen".stringToMD5() + "";
        var file = File(courseParentPaths);
        FileUtils.createOrExistsDir(file)
        return file
    }

    /**
     * 直接创建具体课程
     */
    fun getCourseDocument(courseId : Int): File {
        // The id is turned into a string and hashed. For example, course 12 gives a folder named
        // stringToMD5("12") inside the course directory.
        val courseParentPaths = getCourseDirectory().absolutePath + File.separator + "${courseId}".stringToMD5() + "";
        var file = File(courseParentPaths);
        FileUtils.createOrExistsDir(file)
        return file
    }

    /**
     * 返回生成的进度文件
     */
    fun getProgressFile(courseInfo: CourseInfo): File {
        // Only the parent directories are ensured here. The file itself is created on its first
        // write.
        val path = getCourseDocument(courseInfo).absolutePath + File.separator + "progress.json".stringToMD5()
        val file = File(path);
        com.melmemex.utils.FileUtils.createParentFile(file)
        return file
    }

    /**
     * This wipes the whole exam group, including the exam JSON and the retake flag.
     */
    fun clear(context: Context) {
        EasyPreference.get(context, LESSONCACHE_EXAM)
                .clearAll()
                .commit()
    }


    /**
     * 清除缓存，清除已经学习过的记录
     */
    fun clear(lessonCategory: LessonCategory): LessonEntity? {

        // Reads the progress first, then clears the exam preferences, then writes the same
        // progress back. If there is no stored progress, nothing is cleared and null is returned.
        val lastLearnLesson = getLastLearnLesson(lessonCategory)
        lastLearnLesson?.run {
            clear(MyApp.getInstance())
            saveLastLesson(lessonCategory, this)
        }
        return lastLearnLesson
    }


    /**
     * Unlike the course directories, this path is only built and never created here.
     */
    fun getExamZipDocumentPath(): String {
        return PathUtils.getExternalAppFilesPath() + "/" + "testlesson".stringToMD5()
    }

    fun getExamResourceJsonPath(): String {
        return getExamZipDocumentPath() + "/data.json"
    }

    fun getExamResourcePath(fileName: String): String {
        return getExamZipDocumentPath() + "/resources/$fileName"
    }

    fun saveExamLesson(context: Context, lessonExamEntity: LessonExamEntity) {
        EasyPreference.get(context, LESSONCACHE_EXAM)
                .addString(LESSONCACHE_EXAM_KEY, Gson().toJson(lessonExamEntity))
                .commit()
    }

    fun getExamLesson(context: Context): LessonExamEntity? {

        val lastLesson: LessonExamEntity?

        val jsonData = EasyPreference.get(context, LESSONCACHE_EXAM)
                .getString(LESSONCACHE_EXAM_KEY, "")
        if (TextUtils.isEmpty(jsonData)) {
            return null
        } else {
            try {
                // The TypeToken gives the same target type as LessonEntity::class.java does in the
                // file readers above.
                lastLesson = Gson().fromJson(jsonData, object : TypeToken<LessonExamEntity>() {}.type);
                return lastLesson
            } catch (e: JsonSyntaxException) {
                JLog.e("getExamLesson", e)
                e.printStackTrace()
            }
        }
        return null;

    }


    fun removeExamLesson(context: Context) {
        EasyPreference.get(context, LESSONCACHE_EXAM)
                .remove(LESSONCACHE_EXAM_KEY)
                .commit()
    }

    fun saveExamLessonChance(context: Context) {
        EasyPreference.get(context, LESSONCACHE_EXAM)
                .addBoolean(LESSONCACHE_EXAM_CHANCE, true)
                .commit()
    }

    /**
     * 检查有没有机会补考
     */
    fun getExamLessonChance(context: Context): Boolean {
        // Returns false until saveExamLessonChance has run, and false again after
        // removeExamLessonChance or clear(context).
        return EasyPreference.get(context, LESSONCACHE_EXAM)
                .getBoolean(LESSONCACHE_EXAM_CHANCE, false)
    }

    fun removeExamLessonChance(context: Context) {
        EasyPreference.get(context, LESSONCACHE_EXAM)
                .remove(LESSONCACHE_EXAM_CHANCE)
                .commit()

    }

}
