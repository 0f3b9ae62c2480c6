/*
 * Stores course levels, per-level album lists and a list of recording records as Gson JSON strings
 * in an ACache, and builds recording and course directories under the app's external files path.
 * init must run first, since every cache method reads the lateinit mCache and mGson and throws
 * before they are set. Record changes are read-modify-write: the whole list is loaded, changed and
 * written back under one key.
 */
package com.telrilio.english.music

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import java.io.File

object CacheManager {
    private val TAG = "CacheManager"

    lateinit var mContext: Context
    lateinit var mCache: ACache
    lateinit var mGson: Gson

    val CACHE_COURSE_LEVEL_KEY = "course_level_cache"
    val CACHE_RECORD_LIST_KEY = "record_list_cache"

    val CACHE_COURSE_LIST_KEY = "course_list_cache"

    fun init(context: Context) {
        mContext = context
        mGson = Gson()
        mCache = ACache.get(mContext)
        Log.d(TAG, "init")
    }

    fun getCacheCourseLevel(): ArrayList<RepeaterMenuEntity>? {
        val cache = mCache.getAsString(CACHE_COURSE_LEVEL_KEY)
        // If the key holds no string, Gson returns null for the null input, so callers get null
        // rather than an empty list. The List type token makes Gson build an ArrayList, which the
        // cast relies on.
        return mGson.fromJson<Any>(cache, object : TypeToken<List<RepeaterMenuEntity>>() {}.type) as ArrayList<RepeaterMenuEntity>?
    }

    /**
     * Unlike the course getters, this one falls back to an empty list when no record list is
     * stored.
     */
    fun getRecordFileCache(): ArrayList<Record> {
        var cacheRecordFile: ArrayList<Record>
        if (mCache.getAsString(CACHE_RECORD_LIST_KEY) != null) {
            val cache = mCache.getAsString(CACHE_RECORD_LIST_KEY)
            cacheRecordFile = mGson.fromJson<Any>(cache, object : TypeToken<List<Record>>() {}.type) as ArrayList<Record>
        } else {
            cacheRecordFile = ArrayList()
        }

        return cacheRecordFile
    }

    fun cacheCourseLevel(courselevelInfos: ArrayList<RepeaterMenuEntity>) {
        mCache.put(CACHE_COURSE_LEVEL_KEY, mGson.toJson(courselevelInfos));
    }

    fun cacheCourseList(courses: List<Album>, levelId: Int) {
        // The level id is appended to the key, so level 3 is stored under course_list_cache3 and
        // each level's list is kept apart.
        mCache.put(CACHE_COURSE_LIST_KEY + levelId, mGson.toJson(courses));
    }


    fun getCacheCourseList(levelId: Int): ArrayList<Album>? {
        val cache = mCache.getAsString(CACHE_COURSE_LIST_KEY + levelId)
        return mGson.fromJson<Any>(cache, object : TypeToken<List<Album>>() {}.type) as ArrayList<Album>?
    }

    fun getAllCacheRecordPath(context: Context): String {
        var recordDir = File(PathUtils.getExternalAppFilesPath(), "record" + File.separator)
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }

        return recordDir.getPath()
    }

    fun getCacheRecordPath(uid: Int, levelId: Int, courseInfoId: Long, courseFileId: Long): String {
        // Builds record/uid/levelId_courseInfoId_courseFileId, so uid 7, level 2, info 15 and file
        // 40 give record/7/2_15_40 under the external app files path, created if absent.
        var recordDir = File(PathUtils.getExternalAppFilesPath(), "record" + File.separator + uid + File.separator + levelId + "_" + courseInfoId + "_" + courseFileId)
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }

        return recordDir.getPath()
    }


    fun getCacheCoursePath(context: Context): String {
        val cacheRecordDirs = File(PathUtils.getExternalAppFilesPath(), "course")
        if (!cacheRecordDirs.exists()) {
            cacheRecordDirs.mkdirs();
        }
        return cacheRecordDirs.getPath()
    }

    fun cacheRecordFile(record: Record) {
        var cacheRecordFile: MutableList<Record>
        if (mCache.getAsString(CACHE_RECORD_LIST_KEY) != null) {
            val cache = mCache.getAsString(CACHE_RECORD_LIST_KEY)
            cacheRecordFile = mGson.fromJson<Any>(cache, object : TypeToken<List<Record>>() {}.type) as ArrayList<Record>
            if (cacheRecordFile.isEmpty()) {
                cacheRecordFile = ArrayList()
            }
        } else {
            cacheRecordFile = ArrayList()
        }

        // Appends without checking for an existing record with the same id, so calling twice with
        // one record stores it twice.
        cacheRecordFile.add(record)
        mCache.put(CACHE_RECORD_LIST_KEY, mGson.toJson(cacheRecordFile));
    }

    fun deleteRecordFile(record: Record) {
        var cacheRecordFile: MutableList<Record>
        if (mCache.getAsString(CACHE_RECORD_LIST_KEY) != null) {
            val cache = mCache.getAsString(CACHE_RECORD_LIST_KEY)
            cacheRecordFile = mGson.fromJson<Any>(cache, object : TypeToken<List<Record>>() {}.type) as ArrayList<Record>
            if (cacheRecordFile.isEmpty()) {
                cacheRecordFile = ArrayList()
            }
        } else {
            cacheRecordFile = ArrayList()
        }
        // Only the first record with a matching id is removed, and the list is written back even
        // when none matched.
        val index = cacheRecordFile.indexOfFirst { it.id == record.id }
        if (index >= 0) {
            cacheRecordFile.removeAt(index)
        }


        mCache.put(CACHE_RECORD_LIST_KEY, mGson.toJson(cacheRecordFile));
    }

}
