/*
 * Started service that downloads every audio file of a repeater Album into that album's course
 * folder and reports progress through EventBus. onStartCommand reads the Parcelable Album from the
 * intent and calls startDownload. That method builds one okdownload task per song with a usable
 * URL, then enqueues them all together. One DownloadInfo object on the album is mutated by the
 * listener callbacks, and the whole album is re-posted as a DownloadProgressEvent after each
 * change. Subscribers therefore see the latest status and progress on the same album instance.
 */
package com.telrilio.english.module.repeater

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.telrilio.english.event.DownloadProgressEvent
import com.telrilio.english.music.Album
import com.telrilio.english.music.DownloadInfo
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.melmemex.utils.FileUtils
import org.greenrobot.eventbus.EventBus

/**
 * 复读机下载
 */
class RepeaterDownloadService : Service() {
    /**
     * Songs with an empty URL, or a URL that yields no file name, are skipped silently. Each
     * remaining task writes to getRepeaterResourceFile for the album, and progress callbacks are
     * spaced at least 1000 ms apart.
     */
    private fun startDownload(album: Album) {
        val songList = album.songList
        val taskList = mutableListOf<DownloadTask>()
        songList?.forEach {
            if (it.url.isNullOrEmpty()) {
                return@forEach
            }
            val name = FileUtils.getFileName(it.url)
            if (name.isNullOrEmpty()) return@forEach
            val file = getRepeaterResourceFile(album.albumInfo, name)
            val builder = DownloadTask.Builder(it.url, file)
                    .setMinIntervalMillisCallbackProcess(1000)
            val task = builder.build()
            task.tag
            taskList.add(task)
        }
        val size = taskList.size
        var finishSize = 0
        // An existing DownloadInfo is reused, so earlier progress stays until a callback
        // overwrites it. A new one starts with status 1.
        var downLoadInfo = album.downloadInfo ?: DownloadInfo(downloadStatus = 1)
        album.downloadInfo = downLoadInfo
        // If no song produced a task, progress and status are reset to 0, one event is posted, and
        // nothing is enqueued.
        if (size == 0) {
            downLoadInfo.progress = 0
            downLoadInfo.downloadStatus = 0
            EventBus.getDefault().post(DownloadProgressEvent(album))
            return
        }
        EventBus.getDefault().post(DownloadProgressEvent(album))
        DownloadTask.enqueue(taskList.toTypedArray(), object : DownloadListener3() {
            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                // Byte-level progress is reported only for a single-file album. For larger albums,
                // progress moves only in completed(). Example: 512 of 2048 bytes gives 0.25, so
                // progress is 25.
                if (size == 1) {
                    val progress = if (totalLength > 0) currentOffset.toFloat() / totalLength else 0F
                    if (progress >= 1) {
                        downLoadInfo.downloadStatus = 2
                    } else {
                        downLoadInfo.downloadStatus = 1
                        downLoadInfo.progress = (progress * 100).toInt()
                    }
                    album.downloadInfo = downLoadInfo
                    EventBus.getDefault().post(DownloadProgressEvent(album))
                }
            }

            // A failure in any one task resets the whole album to status 0 and progress 0. Other
            // tasks keep running, and their later completed calls can overwrite this state.
            override fun error(task: DownloadTask, e: Exception) {
                downLoadInfo.progress = 0
                downLoadInfo.downloadStatus = 0
                EventBus.getDefault().post(DownloadProgressEvent(album))
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

            }

            override fun started(task: DownloadTask) {
            }

            override fun warn(task: DownloadTask) {
            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            }

            override fun canceled(task: DownloadTask) {
            }

            // finishSize counts completed tasks across the whole batch. With 4 tasks, the third
            // completion sets progress to 75 and status 1. The fourth sets status 2 but leaves
            // progress at 75.
            override fun completed(task: DownloadTask) {
                if (size > 0) {
                    finishSize += 1
                    val progress = if (size > 0) finishSize.toFloat() / size else 0F
                    if (finishSize >= size) {
                        downLoadInfo.downloadStatus = 2
                    } else {
                        downLoadInfo.progress = (progress * 100).toInt()
                        downLoadInfo.downloadStatus = 1
                    }
                    album.downloadInfo = downLoadInfo
                    EventBus.getDefault().post(DownloadProgressEvent(album))
                }
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * The album travels in the intent extra "RepeaterDownload". A null album starts the
         * service, but no download begins.
         */
        fun start(context: Context, album: Album?) {
            val intent = Intent(context, RepeaterDownloadService::class.java)
            intent.putExtra("RepeaterDownload", album)
            context.startService(intent)
        }
    }

    /**
     * Each start command launches a separate batch. Starting the same album twice enqueues its
     * tasks twice.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val album = intent?.getParcelableExtra<Album>("RepeaterDownload")
        album?.let { startDownload(it) }
        return super.onStartCommand(intent, flags, startId)
    }
}
