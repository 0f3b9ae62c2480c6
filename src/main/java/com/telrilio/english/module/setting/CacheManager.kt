/*
 * Measures on-disk storage for the settings screen and returns the results as RxJava Singles. Each
 * Single walks the files only when it is subscribed, and any exception is reported through
 * onError. getCacheSize sizes the lesson, repeater, word and exam directories and four app storage
 * directories, then builds one CacheInfo per CacheType. getTotalCacheSize computes only the
 * app-directory total.
 */
package com.telrilio.english.module.setting

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.repeater.repeaterDocument
import com.telrilio.english.module.repeater.repeaterPlayCacheDocument
import com.telrilio.english.module.word.getStudyWordDocument
import io.reactivex.Single
import java.io.File

/**
 * 获取缓存大小
 */
fun getCacheSize(context: Context): Single<List<CacheInfo>> {
    return Single.create<List<CacheInfo>> {
        try {
            val caches = mutableListOf<CacheInfo>()
            // ALL is the sum of these four directories alone, not the sum of the per-category
            // sizes below.
            val appInternalPaths = arrayListOf(
                Utils.getApp().cacheDir,
                Utils.getApp().filesDir,
                Utils.getApp().externalCacheDir,
                File(PathUtils.getExternalAppFilesPath())
            )
            val courseSize = FileUtils.getDirLength( LessonCacheManager.getCourseDocument(1) )
            val courseAllSize = FileUtils.getDirLength( LessonCacheManager.getCourseDirectory() )
            val repeaterSize = FileUtils.getDirLength( repeaterDocument )
            val playRepeaterSize = FileUtils.getDirLength( repeaterPlayCacheDocument )
            val wordSize = FileUtils.getDirLength( getStudyWordDocument(context) )
            val testDirSize = FileUtils.getDirLength( LessonCacheManager.getExamZipDocumentPath() )
            var appInternalSize = 0L
            appInternalPaths.forEach {
                appInternalSize += FileUtils.getDirLength(it)
            }

            // Entries follow enum declaration order, so the list runs STANDARD_COURSE,
            // OTHER_COURSE, REPEATER, WORD, TEST, ALL.
            for (cacheType in CacheType.values()) {
                val dirSize = when(cacheType) {
                    CacheType.STANDARD_COURSE -> { courseSize }
                    // OTHER_COURSE is found by subtraction: with 500 bytes under the course
                    // directory and 200 in the standard course document, it gets 300.
                    CacheType.OTHER_COURSE -> { courseAllSize - courseSize }
                    CacheType.TEST -> { testDirSize }
                    // The repeater figure adds its document to its play cache.
                    CacheType.REPEATER -> { repeaterSize + playRepeaterSize }
                    CacheType.WORD -> { wordSize.toLong() }
                    CacheType.ALL -> { appInternalSize }
                    else -> 0L
                }
                // A negative size is stored as 0, so callers never receive a negative byte count.
                caches.add(CacheInfo(cacheType.id,  cacheType.title, if (dirSize<0) 0 else dirSize))
            }
            it.onSuccess(caches)
        } catch (e: Exception) {
            it.onError(e)
        }
    }
}


/**
 * Resolves to the same four-directory total that getCacheSize reports for CacheType.ALL, without
 * measuring any category.
 */
fun getTotalCacheSize(): Single<Long> {
    return Single.create<Long> {
        try {
            val appInternalPaths = arrayListOf(
                Utils.getApp().cacheDir,
                Utils.getApp().filesDir,
                Utils.getApp().externalCacheDir,
                File(PathUtils.getExternalAppFilesPath())
            )
            var appInternalSize = 0L
            appInternalPaths.forEach {
                appInternalSize += FileUtils.getDirLength(it)
            }
            it.onSuccess(appInternalSize)
        } catch (e: Exception) {
            it.onError(e)
        }
    }
}
