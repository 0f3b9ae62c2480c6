/*
 * Shows a modal dialog that fetches the resource URL for a normal topic lesson or an exam part and
 * level, downloads the zip with OkDownload to a file named "temp" in the app's external files
 * directory, shows its progress and then unzips it. onViewCreated picks the path from the
 * arguments and calls getNormalResourceUrl or getExamResourceUrl. Those call downloadAndUnzip,
 * whose listener's completed callback calls unZipFile when lessonCategory is set and
 * unZipExamLesson otherwise. mDownloadTask and mDownloadListener3 are shared by the retry button
 * and the timeout retries. onDestroyView cancels the task, disposes downloadDisposable and clears
 * the handler, and the UI helpers assume the view exists.
 */
package com.telrilio.english.module.lesson

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.R
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.bean.CourseResourceResult
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LessonExam
import com.telrilio.english.module.lesson.bean.LessonExamResourceResult
import com.telrilio.english.module.lesson.bean.LessonNormal
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.utils.ZipUtils
import com.jiongbull.jlog.JLog
import com.liulishuo.magicprogresswidget.MagicProgressBar
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.melmemex.netlibrary.RxjavaUtils
import com.melmemex.utils.ToastUtil

import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import okhttp3.OkHttpClient

class DownloadDialogFragment : AppCompatDialogFragment() {

    /**
     * Comes from the "topic" argument; when it is non-null, cancel and download errors go to
     * mNormalDownloadListener instead of mExamDownloadListener.
     */
    var mTopic: TopicList? = null
    var lessonCategory: LessonCategory? = null
    var mNormalDownloadListener: NormalDownloadListener? = null
    var mExamDownloadListener: ExamDownloadListener? = null
    /**
     * Assigned in downloadAndUnzip right after mDownloadTask, and read only as the argument of
     * mDownloadTask?.enqueue, which skips evaluating it while the task is null.
     */
    lateinit var mDownloadListener3: DownloadListener3
    private var mDownloadTask: DownloadTask? = null
    /**
     * Holds the subscription of the latest unzip chain so onDestroyView can dispose it.
     */
    var downloadDisposable: Disposable? = null
    /**
     * Set in onAttach only when the context is an Activity, and used for the OkDownload builder
     * and toasts.
     */
    private lateinit var activity: Activity
    var unZipListener: UnZipListener? = null
    var mHandler: Handler? = null
    /**
     * Pool of slogans drawn without replacement by mSloganRunnable and refilled from resources
     * once empty.
     */
    var mSlogans: MutableList<String> = mutableListOf()
    var mSlogan: String = ""
    var mSloganRunnable: Runnable? = null
    val TAG = "DownloadDialogFragment"
    /**
     * Budget of silent re-enqueues after timeout errors; the retry button resets it to 5.
     */
    var mRetryTimes = 5

    companion object {
        /**
         * The listener is stored only in a field, so a fragment the system recreates from its
         * arguments comes back without it.
         */
        fun newInstance(
            partId: Int,
            levelId: Int,
            downloadDialogListener: ExamDownloadListener
        ): DownloadDialogFragment {
            val dialogFragment = DownloadDialogFragment()
            val bundle = Bundle()
            bundle.putInt("partId", partId)
            bundle.putInt("levelId", levelId)
            dialogFragment.arguments = bundle
            dialogFragment.mExamDownloadListener = downloadDialogListener
            return dialogFragment
        }

        /**
         * Sets no listener; callers assign mNormalDownloadListener themselves if they need cancel
         * and failure callbacks.
         */
        fun newInstance(
            lessonCategory: LessonCategory?,
            topicList: TopicList
        ): DownloadDialogFragment {
            val dialogFragment = DownloadDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("lesson_entity", lessonCategory)
            bundle.putParcelable("topic", topicList)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host receives unzip results only if it implements UnZipListener; otherwise the unzip
        // outcome is reported by toast alone.
        if (context is UnZipListener) {
            this.unZipListener = context
        }
        if (context is Activity) {
            activity = context
        }
    }

    override fun onStart() {
        super.onStart()
        // The order matters: setCanceledOnTouchOutside(true) also turns cancelable on, and the
        // following setCancelable(false) turns it off again, so neither an outside touch nor the
        // back key dismisses the dialog.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(false)
        dialog?.window?.run {
            val layoutParams = attributes
            layoutParams.gravity = Gravity.CENTER
            // Width is 94% of the screen, truncated, so a 1080 px screen gives 1015 px.
            layoutParams.width = (ScreenUtils.getScreenWidth().toDouble() * 0.94).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_lesson_download, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //okDownload 初始化
        Util.enableConsoleLog()

        // setSingletonInstance throws IllegalArgumentException once an instance exists, so the
        // first configuration wins on later dialogs. The 2-second read timeout is what produces
        // the timeout errors that error() retries.
        try {
            OkDownload.setSingletonInstance(
                OkDownload.Builder(activity)
                    .connectionFactory(
                        DownloadOkHttp3Connection.Factory().setBuilder(
                            OkHttpClient.Builder()
                                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                                .readTimeout(2000, TimeUnit.MILLISECONDS)
                                .writeTimeout(2000, TimeUnit.MILLISECONDS)
                        )
                    )
                    .build()
            )
        } catch (e: IllegalArgumentException) {
            // OkDownload is already installed
        }

        mTopic = arguments?.getParcelable("topic")
        lessonCategory = arguments?.getParcelable("lesson_entity")

        // The exam path runs only when neither a lesson entity nor a topic was passed; both other
        // branches load the normal resource.
        if (lessonCategory != null) {
            getNormalResourceUrl(mTopic!!)
        } else if (mTopic != null) {
            getNormalResourceUrl(mTopic!!)
        } else {
            getExamResourceUrl(
                arguments!!.getInt("partId"),
                arguments!!.getInt("levelId")
            )
        }
        // Retry resets the timeout budget, swaps the error layout back for the progress layout and
        // re-enqueues the same task and listener. It does nothing if no task has been built yet.
        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            mRetryTimes = 5
            view.findViewById<LinearLayout>(R.id.layout_download).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.INVISIBLE
            mDownloadTask?.enqueue(mDownloadListener3)
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Dismisses first and then notifies whichever listener matches the lesson kind, chosen
            // by whether mTopic is set.
            dismissAllowingStateLoss()
            if (mTopic != null) {
                mNormalDownloadListener?.onCancel()
            } else {
                mExamDownloadListener?.onCancel()
            }
        }
    }

    /**
     * Must run after onCreateView because it uses view!!. It resets progress to 0, requests the
     * course resource for the topic's id, starts the download on a non-empty path, and then starts
     * the slogan rotation.
     */
    fun getNormalResourceUrl(topic: TopicList) {
        view!!.findViewById<ProgressBar>(R.id.pb_download).visibility = View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.layout_download).visibility = View.VISIBLE
        mSlogans = resources.getStringArray(R.array.array_normallesson_slogan).toMutableList()
        updateDownloadProgress(0.0f)

        LessonModel.courseResource(topic.topicInfo.id)
            .subscribe(object : BaseSubscriber<CourseResourceResult>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(resultData: CourseResourceResult) {
                    // The response can arrive after the view is gone, and downloadAndUnzip ends up
                    // touching the view.
                    if (view == null) return
                    resultData.courseResourceInfo?.file_path.let {
                        // TextUtils.isEmpty is true for null, so the it!! below only ever sees a
                        // non-empty string.
                        if (!TextUtils.isEmpty(it)) {
                            downloadAndUnzip(it!!)
                        } else {
                            ToastUtil.toast(activity, "未发现资源，请联系客服解决")
                            dismissAllowingStateLoss()
                        }
                    }
                }

                override fun onFail(t: Throwable?) {
                    super.onFail(t)
                    ToastUtil.toast(activity, "未发现资源，请联系客服解决")
                    dismissAllowingStateLoss()
                }
            })
        // Created on the calling main thread, so the runnable runs there and may update
        // tv_content.
        mHandler = Handler()
        // Rotates a random slogan every 3 seconds, refilling the list once exhausted
        mSloganRunnable = Runnable {
            JLog.d(TAG, "mSloganRunnable")
            if (mSlogans.isEmpty()) {
                mSlogans = resources.getStringArray(R.array.array_normallesson_slogan).toMutableList()
            }
            // Picks at random and removes the pick; for example, with [A, B, C] and index 1, B is
            // shown and the pool becomes [A, C], so every slogan appears once before the refill.
            mSlogan = mSlogans[Random.nextInt(mSlogans.size)]
            mSlogans.remove(mSlogan)
            view!!.findViewById<TextView>(R.id.tv_content).text = mSlogan
            mHandler?.postDelayed(mSloganRunnable!!, 3000L)
        }
        mHandler?.post(mSloganRunnable!!)
    }

    /**
     * The slogan is chosen once by part: parts 1, 2 and 3 map to entries 0, 1 and 2, and any other
     * part keeps the first entry. There is no rotation here, and the local mSlogan shadows the
     * field.
     */
    @SuppressLint("SetTextI18n")
    fun getExamResourceUrl(partId: Int, levelId: Int) {
        view!!.findViewById<ProgressBar>(R.id.pb_download).visibility = View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.layout_download).visibility = View.VISIBLE
        val stringArray = resources.getStringArray(R.array.array_examlesson_slogan)
        var mSlogan: String = stringArray.first()
        when (partId) {
            1 -> mSlogan = stringArray.first()
            2 -> mSlogan = stringArray[1]
            3 -> mSlogan = stringArray[2]
        }

        view!!.findViewById<TextView>(R.id.tv_content).text = mSlogan
        updateDownloadProgress(0.0f)

        LessonModel.downExamLesson(partId, levelId)
            .subscribe(object : BaseSubscriber<LessonExamResourceResult>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(resultData: LessonExamResourceResult) {
                    resultData.file_info.let {
                        if (!TextUtils.isEmpty(it)) {
                            downloadAndUnzip(it)
                        } else {
                            ToastUtil.toast(activity, "未发现资源，请联系客服解决")
                            dismissAllowingStateLoss()
                        }
                    }
                }

                override fun onFail(t: Throwable?) {
                    ToastUtil.toast(activity, "未发现资源，请联系客服解决")
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * For normal lessons it first empties the existing course document directory. Every download
     * writes to the same "temp" file, and setPassIfAlreadyCompleted(false) forces a fresh transfer
     * even when a matching completed task exists. Progress callbacks come at most every 50 ms.
     */
    private fun downloadAndUnzip(resourceUrl: String) {
        val oldDocument = lessonCategory?.getCourseDocument()
        if (oldDocument != null && oldDocument.exists()) {
            FileUtils.deleteAllInDir(oldDocument)
        }

        val downDir = File(PathUtils.getExternalAppFilesPath())
        mDownloadTask = DownloadTask.Builder(resourceUrl, downDir)
            .setFilename("temp")
            .setMinIntervalMillisCallbackProcess(50)
            .setPassIfAlreadyCompleted(false)
            .build()
        mDownloadListener3 = object : DownloadListener3() {

            override fun canceled(task: DownloadTask) {
                JLog.e("DownloadTask", "canceled")
            }

            override fun warn(task: DownloadTask) {
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                JLog.e("DownloadTask", "retry")
            }

            override fun error(task: DownloadTask, e: Exception) {
                // Timeouts are retried silently until the retry budget runs out
                if (mRetryTimes > 0 && e.toString().toLowerCase().contains("timeout")) {
                    mRetryTimes -= 1
                    mDownloadTask?.enqueue(mDownloadListener3)
                    return
                }
                // After that, the failure is reported to the listener, logged, and the error
                // layout with retry and cancel is shown.
                if (mTopic != null) {
                    mNormalDownloadListener?.onFail(e)
                } else {
                    mExamDownloadListener?.onFail(e)
                }
                CrashReportHelper.catchException(e, 109733)
                JLog.e("DownloadTask", "error:" + e)
                view!!.findViewById<LinearLayout>(R.id.layout_download)?.visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.layout_error)?.visibility = View.VISIBLE
            }

            override fun completed(task: DownloadTask) {
                JLog.e("DownloadTask", "completed")
                // Swaps the percentage layout for the indeterminate spinner while unzipping runs.
                view!!.findViewById<LinearLayout>(R.id.layout_download)?.visibility =
                    View.INVISIBLE
                view!!.findViewById<ProgressBar>(R.id.pb_download)?.visibility = View.VISIBLE
                // The branch depends only on lessonCategory, so a topic passed without a category
                // goes through unZipExamLesson.
                lessonCategory?.let {
                    unZipFile(it, mTopic?.topicInfo)
                } ?: unZipExamLesson()
            }

            override fun connected(
                task: DownloadTask,
                blockCount: Int,
                currentOffset: Long,
                totalLength: Long
            ) {
                JLog.e("DownloadTask", "connected")
            }

            override fun started(task: DownloadTask) {
                JLog.e("DownloadTask", "started")
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                // For example, 300 of 1200 bytes gives 0.25, shown as 25. A non-positive total,
                // meaning the length is unknown, shows 0.
                if (totalLength > 0L) {
                    updateDownloadProgress(currentOffset.toFloat() / totalLength.toFloat())
                } else {
                    updateDownloadProgress(0f)
                }
            }
        }

        mDownloadTask?.enqueue(mDownloadListener3)
    }

    fun unZipFile(
        lessonCategory: LessonCategory,
        topicInfo: TopicList.TopicInfo?
    ) {
        // The target directory comes from the category and topic. If it cannot be created, the
        // method returns and the dialog stays open on the spinner.
        val lessonPathFile = lessonCategory.getZipDocument(topicInfo)
        JLog.e("unZipFile", "saveDir:" + lessonPathFile)
        if (!FileUtils.createOrExistsDir(lessonPathFile)) return
        // Extraction runs on the io scheduler and results are delivered on the main thread, so the
        // listener and dismiss run on the UI thread.
        ZipUtils.unZip(PathUtils.getExternalAppFilesPath() + "/temp", lessonPathFile.absolutePath)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                    // Passes the extracted directory, category and topic to the host, then closes
                    // the dialog.
                    unZipListener?.onUnZipSuccess(lessonPathFile, lessonCategory, mTopic)
                    dismissAllowingStateLoss()
                }

                override fun onSubscribe(d: Disposable) {
                    downloadDisposable = d!!
                }

                override fun onError(e: Throwable) {
                    // Reports the unzip failure to the host and to the crash helper, shows it in a
                    // toast and closes the dialog.
                    unZipListener?.onUnZipError(e!!, lessonCategory)
                    CrashReportHelper.catchException(e!!, 109734)
                    ToastUtil.toast(activity, "加载课程资源失败 $e")
                    JLog.d(TAG, "unZipNormalLesson $e")
                    dismissAllowingStateLoss()
                }

            })

    }

    /**
     * Unzips into the shared exam directory, then reads the extracted resource JSON, parses it
     * into a LessonExam and hands it to mExamDownloadListener. The andThen source is subscribed
     * when the unzip completes, which is signalled on the main thread, so the file read and parse
     * run there.
     */
    fun unZipExamLesson() {
        val examZipDocumentPath = LessonCacheManager.getExamZipDocumentPath()
        if (!FileUtils.createOrExistsDir(examZipDocumentPath)) return
        ZipUtils.unZip(PathUtils.getExternalAppFilesPath() + "/temp", examZipDocumentPath)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Observable.create(ObservableOnSubscribe<LessonExam> { emitter ->
                val exam = FileIOUtils.readFile2String(
                    LessonCacheManager.getExamResourceJsonPath()
                )
                try {
                    val lesson = Gson().fromJson<LessonExam>(exam, LessonExam::class.java)
                    if (lesson != null) {
                        emitter.onNext(lesson)
                    } else {
                        // Gson returns null for empty input, which is turned into an error here
                        // rather than emitted.
                        emitter.onError(NullPointerException("lesson==null"))
                    }
                } catch (e: JsonParseException) {
                    JLog.d("LessonGoingFragment", e.toString())
                    emitter.onError(e)
                }

                // Ends the stream after onNext. When onError was already sent, RxJava ignores this
                // call.
                emitter.onComplete()
            }))
            .subscribe(object : Observer<LessonExam> {
                override fun onSubscribe(d: Disposable) {
                    downloadDisposable = d!!
                }

                override fun onNext(lessonTest: LessonExam) {
                    mExamDownloadListener?.onSuccess(lessonTest)
                    dismissAllowingStateLoss()
                }

                // Failures in unzip, read or parse end up here. The exam cache is handed to
                // removeExamLesson and the dialog closes, but the exam listener's onFail is not
                // called.
                override fun onError(e: Throwable) {
                    CrashReportHelper.catchException(e!!, 109734)
                    ToastUtil.toast(activity, "加载课程资源失败 $e")
                    LessonCacheManager.removeExamLesson(activity)
                    dismissAllowingStateLoss()
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Takes a fraction from 0 to 1. The label truncates, so 0.999 shows 99, and the bar gets the
     * raw fraction.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDownloadProgress(percent: Float) {
        view!!.findViewById<TextView>(R.id.tv_progress)?.text =
            getString(R.string.str_download_progress, (percent * 100).toInt())
        view!!.findViewById<MagicProgressBar>(R.id.pb_lesson)?.setPercent(percent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the transfer, the unzip chain and the slogan loop, whose runnable would otherwise
        // keep calling view!! after the view is destroyed.
        mDownloadTask?.cancel()
        RxjavaUtils.disposableRequest(downloadDisposable)
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Implemented by the host context and picked up in onAttach; only the normal-lesson unzip
     * reports through it.
     */
    interface UnZipListener {
        fun onUnZipSuccess(
            file: File,
            lessonCategory: LessonCategory,
            mTopic: TopicList?
        )

        fun onUnZipError(e: Throwable, lessonCategory: LessonCategory)
    }

    /**
     * onCancel comes from the cancel button, and onFail comes from download errors that are not
     * retried.
     */
    interface BaseDownloadListener {
        fun onCancel()

        fun onFail(e: Exception)
    }

    interface NormalDownloadListener : DownloadDialogFragment.BaseDownloadListener {
        fun onSuccess(result: LessonNormal)

    }

    interface ExamDownloadListener : DownloadDialogFragment.BaseDownloadListener {
        fun onSuccess(result: LessonExam)

    }

    fun startNetHeart() {
        // Emits 15 ticks, one per second, starting immediately. It runs on the computation
        // scheduler that intervalRange uses by default, so the blocking ping stays off the main
        // thread.
        Observable.intervalRange(0, 15, 0, 1, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long?) {
                    JLog.d(TAG, "network  = " + NetworkUtils.isAvailableByPing())
                }

            })
    }

}
