/*
 * Watches the external images table of the media store and hands the file path of each newly
 * changed image to a listener. Call register to start watching and unRegister with the same
 * observer to stop. Each change event for a single image triggers a query for that row's path, and
 * a non-empty path goes to screenShotListener.
 */
package com.telrilio.english.common

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore

import com.jiongbull.jlog.JLog

class ScreenShotDetection(val context: Context) {

    /**
     * Descendants are included (true), so changes to single image URIs ending in a numeric id also
     * reach onChange, not just the collection URI.
     */
    fun register(context: Context) {
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
    }

    fun unRegister(context: Context) {
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    //读取媒体数据库时需要读取的列,其中包含记录图片的绝对路径和添加时间
    private val PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED)

    /**
     * Newest DATE_ADDED comes first, so moveToFirst lands on the most recently added row the query
     * returns.
     */
    private val SORT_ORDER = "${PROJECTION[1]} DESC"

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so construction
     * needs a thread with a Looper, and onChange runs on that thread.
     */
    private val handler = Handler()

    private var contentObserver: ContentObserver = object : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // A null uri becomes the text "null", which fails this match, so the !! below is only
            // reached with a real uri. Only item URIs pass: the collection URI followed by "/123"
            // matches, while the bare collection URI does not.
            if (uri.toString().matches(Regex("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/\\d+"))) {
                val cursor = context.contentResolver.query(uri!!, PROJECTION, null, null, SORT_ORDER)
                if (cursor != null && cursor.moveToFirst()) {
                    val path = cursor.getString(cursor.getColumnIndex(PROJECTION[0]))//获取图片的路径
                    JLog.e("ScreenShotDetection", "file_path-->>$path")
                    if (!path.isNullOrEmpty()) {
                        // The listener is read at change time, so it can be set or replaced after
                        // register.
                        screenShotListener?.onScreenShot(path)
                    }
                }
                // Runs whether or not a row was found, so the cursor is closed on both paths.
                cursor?.close()
            }
        }
    }

    var screenShotListener: ScreenShotListener? = null

    interface ScreenShotListener {
        fun onScreenShot(path: String)
    }
}
