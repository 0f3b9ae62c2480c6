/*
 * Carries a selected course, level and unit, with an optional part, theme and topic, as a
 * Parcelable so it can travel between Android components. It also maps that selection onto a
 * folder tree under the app's external files directory. A course folder sits under a folder named
 * stringToMD5("listen") and is itself named stringToMD5 of the course id. Each topic folder inside
 * it holds a "resources" folder and a "data.json" file. Directory getters create their folders as
 * a side effect, while the file getters only build paths. Overloads that take a TopicInfo use that
 * topic instead of the topicInfo property.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.telrilio.english.module.lesson.bean.TopicList.TopicInfo
import com.telrilio.english.module.lesson.stringToMD5
import java.io.File

data class LessonCategory(val courseInfo: CourseInfo,
                          val levelInfo: LevelInfo,
                          val unitInfo: UnitInfo,
                          val partInfo: PartInfo? = null,
                          val themeInfo: ThemeInfo? = null,
                          var topicInfo: TopicInfo? = null) : Parcelable {
    /**
     * Reads the six fields in the exact order writeToParcel writes them, so adding or reordering a
     * field must change both places.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<CourseInfo>(CourseInfo::class.java.classLoader),
            source.readParcelable<LevelInfo>(LevelInfo::class.java.classLoader),
            source.readParcelable<UnitInfo>(UnitInfo::class.java.classLoader),
            source.readParcelable<PartInfo>(PartInfo::class.java.classLoader),
            source.readParcelable<ThemeInfo>(ThemeInfo::class.java.classLoader),
            source.readParcelable<TopicInfo>(TopicInfo::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(courseInfo, 0)
        writeParcelable(levelInfo, 0)
        writeParcelable(unitInfo, 0)
        writeParcelable(partInfo, 0)
        writeParcelable(themeInfo, 0)
        writeParcelable(topicInfo, 0)
    }

    override fun describeContents() = 0

    /**
     * Every other path getter goes through this one, so any of them also creates the course
     * folder.
     */
    fun getCourseDocument() = File(PathUtils.getExternalAppFilesPath()+ File.separator + stringToMD5("listen") + File.separator + stringToMD5(courseInfo.id.toString())).also {
        FileUtils.createOrExistsDir(it)
    }

    /**
     * Creates the course folder and the file's parent folder, but not progress.json itself.
     */
    fun getProgressFile() = File(getCourseDocument().absolutePath + File.separator + stringToMD5("progress.json")).also {
        com.melmemex.utils.FileUtils.createParentFile(it)
    }

    /**
     * When topicInfo is null, topicInfo?.id.toString() gives "null", so every call without a topic
     * shares one folder named stringToMD5("null").
     */
    fun getZipDocument():File  = File(getCourseDocument().toString() + File.separator + stringToMD5(topicInfo?.id.toString())).also {
        FileUtils.createOrExistsDir(it)
    }

    fun getZipDocument(topicInfo: TopicInfo?):File  = File(getCourseDocument().toString() + File.separator + stringToMD5(topicInfo?.id.toString())).also {
        FileUtils.createOrExistsDir(it)
    }

    /**
     * Calling this creates both the topic folder and its resources folder.
     */
    fun getResourceDocument():File  = File(getZipDocument().toString() + File.separator + "resources").also {
        FileUtils.createOrExistsDir(it)
    }

    /**
     * Only the topic folder is created here; data.json may not exist yet.
     */
    fun getJsonFile():File  =  File(getZipDocument().toString() + File.separator + "data.json")

    fun getResourceDocument(topicInfo: TopicInfo?):File  = File(getZipDocument(topicInfo).toString() + File.separator + "resources").also {
        FileUtils.createOrExistsDir(it)
    }

    fun getJsonFile(topicInfo: TopicInfo?):File  =  File(getZipDocument(topicInfo).toString() + File.separator + "data.json")

    /**
     * A null fileName is concatenated as the literal text "null".
     */
    fun getResourceFile(fileName:String?):File  =  File(getResourceDocument().toString() + File.separator + fileName)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonCategory> = object : Parcelable.Creator<LessonCategory> {
            override fun createFromParcel(source: Parcel): LessonCategory = LessonCategory(source)
            override fun newArray(size: Int): Array<LessonCategory?> = arrayOfNulls(size)
        }
    }
}
