package com.telrilio.english.module.repeater

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.telrilio.english.module.lesson.stringToMD5
import com.telrilio.english.music.Album
import com.telrilio.english.music.AlbumInfo
import java.io.File

/**
 * 获取复读机存储的目录
 */
val repeaterDocument: File get() {
    // Each read of this property rebuilds the path and creates the directory if it is missing.
    val file = File(PathUtils.getExternalAppFilesPath() + File.separator + "repeater".stringToMD5())
    FileUtils.createOrExistsDir(file)
    return file
}

/**
 * 获取播放缓存目录
 */
val repeaterPlayCacheDocument: File get() {
    val cacheFile = File(PathUtils.getExternalAppCachePath(), "repeter_resource")
    FileUtils.createOrExistsDir(cacheFile)
    return cacheFile
}

/**
 * 获取当前课程的资源目录
 */
fun getRepeaterCourseDocument(albumInfo: AlbumInfo?): File {
    // This does not create the folder. A null albumInfo or id concatenates to the literal segment
    // "null".
    return File(repeaterDocument.toString() + File.separator + albumInfo?.id)
}

fun getRepeaterResourceFile(albumInfo: AlbumInfo?, fileName: String): File {
    return File(getRepeaterCourseDocument(albumInfo).toString() + File.separator + fileName)
}

/**
 * 所需要的文件都准备好了
 */
fun checkCourseExists(album: Album?): Boolean {
    if (album == null) return false
    val repeaterCourseDocument = getRepeaterCourseDocument(album.albumInfo)
    return repeaterCourseDocument.let {
        it.exists() && it.isDirectory
    }.let {
        if (!it) return false
        // Example: songs a.mp3 and b.mp3 with only a.mp3 on disk gives [true, false]. One false
        // remains, so the result is false. An album with no songs counts as complete once its
        // folder exists.
        val noExistsList = repeaterCourseDocument.listFiles().map {
            it.name
        }.let { files_name ->
            album.songList.orEmpty().map {
                files_name.contains(com.melmemex.utils.FileUtils.getFileName(it.url))
            }.filter {
                !it
            }
        }
        return noExistsList.isEmpty()
    }
}
