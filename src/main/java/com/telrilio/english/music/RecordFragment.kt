/*
 * A bottom-sheet dialog that plays a course audio from mUrl, lets the user record their own
 * version by holding a button, plays the two back to back for comparison, and saves the recording
 * into a local cache list. onCreateView reads the arguments that newInstance packed, and
 * onViewCreated wires the views and starts the original playing. One MediaPlayer serves every
 * playback mode; curMode picks the source to load and the progress bar that the prepared and
 * completion listeners drive. A kept recording sets mRecordPath, which then enables comparison and
 * saving and makes close ask before leaving.
 */
package com.telrilio.english.music

import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.utils.TimeUtil
import com.telrilio.english.widget.CustomPopWindow
import com.melmemex.app.BaseBottomDialogFragment
import com.melmemex.utils.DisplayUtil
import com.stay.mediautils.MediaUtils

import kotlinx.android.synthetic.main.activity_record.*

import java.io.File
import java.util.Calendar

class RecordFragment : BaseBottomDialogFragment(), View.OnClickListener {

    companion object {

        var TAG = "RecordFragment"

        /**
         * The three keys written here must match the ones onCreateView reads back; mAlbum may be
         * null, and every later use of it falls back to "" or 0.
         */
        fun newInstance(mAlbum: Album?, curCourseFile: Song, curUrl: String): RecordFragment {
            val fragment = RecordFragment()
            val bundle = Bundle()
            bundle.putParcelable("curCourse", mAlbum)
            bundle.putParcelable("curCourseFile", curCourseFile)
            bundle.putString("curUrl", curUrl)
            fragment.arguments = bundle
            return fragment
        }

    }


    private val instanceTag = RecordFragment::class.java.name
    /**
     * Replaced with a new instance on every press of record_btn, so each take gets its own target
     * file.
     */
    private var mMediaUtils: MediaUtils? = null
    var chronometer: Chronometer? = null
    var infoTv: TextView? = null
    /**
     * Holds the popup that carries the chronometer while recording; stopAnim dismisses it and sets
     * it to null.
     */
    internal var popupWindow: CustomPopWindow? = null

    var mPlayer: MediaPlayer? = null
    /**
     * Y position of the finger at ACTION_DOWN, used as the baseline for the slide-up-to-cancel
     * distance.
     */
    internal var mDownY: Float = 0.toFloat()
    internal var curMode: Int = 0 // 0: 等待；1:播放原文件；2播放原文件+录音文件；3：播放录音文件
    var mAlbum: Album? = null
    var mSong: Song? = null
    var mUrl: String? = ""
    private var duration = ""
    /**
     * In compare mode this is false while the original plays and true once playback has switched
     * to the recording.
     */
    internal var isCompareFinish = false
    /**
     * Set by ACTION_MOVE and read and cleared by ACTION_UP to choose between discarding and
     * keeping the take.
     */
    private var isCancel = false
    /**
     * Stays empty until a take is saved by stopRecordSave; a non-empty value enables the save
     * button path and the leave prompt.
     */
    var mRecordPath = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_record, container, false)
        // 读取参数
        mAlbum = arguments?.getParcelable<Album>("curCourse")
        mSong = arguments?.getParcelable("curCourseFile")
        mUrl = arguments?.getString("curUrl")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 两个进度条的btn
        playProgressBarOrigin.registCallbackTimeChanged(object : PlayProgressBar.CallbackTimeChanged {
            override fun onTimeChanged(time: Int) {
                val mTv_origin_time = origin_time
                mTv_origin_time.text = TimeUtil.millisecondToTime(time)
            }
        })
        playProgressBarRecord.registCallbackTimeChanged(object : PlayProgressBar.CallbackTimeChanged {
            override fun onTimeChanged(time: Int) {
                val mTv_record_time = record_time
                mTv_record_time.text = TimeUtil.millisecondToTime(time)
            }
        })
        close.setOnClickListener(this)
        playProgressBarOrigin.setOnClickListener(this)
        playProgressBarCompare.setOnClickListener(this)
        playProgressBarRecord.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        // curMode is still 0 here, so updatePlayView starts the original instead of toggling it
        // off.
        updatePlayView(1) // 播放原文件
        record_btn.setOnTouchListener(View.OnTouchListener { view, event ->
            when (event.action) {
                // Playback is stopped first so the original doesn't play during the recording;
                // returning true keeps MOVE and UP events coming to this listener.
                MotionEvent.ACTION_DOWN -> {
                    curMode = 0
                    if (mPlayer != null) {
                        mPlayer?.stop()
                        mPlayer?.reset()
                    }
                    resetPlayView()
                    // The popup must be shown before startAnim, because showRecordDialog is what
                    // sets the chronometer that startAnim starts.
                    newMediaUtil()
                    mDownY = event.y
                    showRecordDialog()
                    startAnim(true)
                    mMediaUtils?.record()
                    return@OnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    val tmpY = event.y
                    // Only upward movement counts: for example, a press at y=800 moved to y=600
                    // gives 200, which cancels if that exceeds 60dp in pixels, while a downward
                    // slide gives a negative value and never cancels.
                    if (mDownY - tmpY > DisplayUtil.dip2px(context, 60f)) {
                        moveAnim()
                        isCancel = true
                    } else {
                        isCancel = false
                        startAnim(false)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // stopAnim stops the chronometer but keeps the reference, so its final text
                    // can still be read just below.
                    stopAnim()
                    if (isCancel) {
                        isCancel = false
                        mMediaUtils?.stopRecordUnSave()
                    } else {
                        // The text is read after the chronometer has stopped, so the value is the
                        // length of the take.
                        val second = getDuration(chronometer?.text.toString())
                        // -1 means a minute or more; the last branch stops and saves it like any
                        // other length.
                        when (second) {
                            -2 -> {
                                // 时间太短，不保存录音
                                mMediaUtils?.stopRecordUnSave()
                                Toast.makeText(context, "时间太短", Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                mMediaUtils?.stopRecordSave()
                                record_btn.text = "重新录音"
                                // 录音已结束，随即保存录音文件并命名
                                mRecordPath = mMediaUtils?.targetFilePath ?: ""
                                layout_compare.visibility = View.VISIBLE
                                layout_record.visibility = View.VISIBLE
                                tv_save.visibility = View.VISIBLE
                            }
                        }
                    }
                    return@OnTouchListener false
                }
            }
            // MOVE and any other action also end here, after the when block.
            false
        })
    }

    /**
     * The popup's chronometer and info label are stored in fields so startAnim, moveAnim and
     * stopAnim can update them later.
     */
    internal fun showRecordDialog() {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.dialog_recrod, null)
        chronometer = contentView.findViewById(R.id.time_display) as Chronometer
        infoTv = contentView.findViewById(R.id.tv_info) as TextView
        popupWindow = CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(false)
                .setOutsideTouchable(false)// 是否PopupWindow 以外触摸dissmiss
                .create()
        // The popup is anchored to origin_file and centred, then shifted 50 pixels upward.
        popupWindow?.showAtLocation(origin_file, false, Gravity.CENTER, 0, -50)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.close -> {
                // A non-empty path means a take exists on disk, so the user is asked to confirm
                // before the dialog closes.
                if (!TextUtils.isEmpty(mRecordPath)) {
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage("有录音尚未保存，确定放弃并离开？")
                    dialog.setNegativeButton("取消") { di, _ -> di.dismiss() }
                    dialog.setPositiveButton("确定", DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                        dismissAllowingStateLoss()
                    })
                    dialog.show()
                } else {
                    dismissAllowingStateLoss()
                }
            }
            R.id.playProgressBarOrigin -> updatePlayView(1)
            R.id.playProgressBarCompare -> updatePlayView(2)
            R.id.playProgressBarRecord -> updatePlayView(3)
            R.id.tv_save -> {
                if (!TextUtils.isEmpty(mRecordPath)) {
                    // 将录音加入录音缓存列表
                    var mediaPlayer = MediaPlayer.create(context,Uri.parse(mRecordPath))
                    if(mediaPlayer!=null){
                        // Builds the cache entry from the current time in milliseconds, the file
                        // path, the file's length in milliseconds from the temporary player, the
                        // album's sort, type_id and title (with "" or 0 when absent), and the user
                        // id.
                        CacheManager.cacheRecordFile(Record(Calendar.getInstance().timeInMillis, mRecordPath, mediaPlayer.getDuration(), mAlbum?.albumInfo?.sort ?: "", mAlbum?.albumInfo?.type_id
                                ?: 0, mAlbum?.albumInfo?.title ?: "", UserManager.getUserId(context)))
                        Toast.makeText(context, "录音保存成功", Toast.LENGTH_SHORT).show()
                        mediaPlayer.release()
                    }else{
                        Toast.makeText(context, "文件过大或文件损坏等原因保存失败", Toast.LENGTH_SHORT).show()
                    }
                    // The dialog closes after the attempt whether or not the save succeeded.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * 0: 等待；1:播放原文件；2播放原文件+录音文件；3：播放录音文件
     */
    private fun playAudio(index: Int) {
        // The mode is set before the listeners run, because they branch on curMode when the
        // asynchronous callbacks arrive.
        curMode = index
        if (curMode == 2) {
            isCompareFinish = false
        }
        try {
            if (mPlayer == null) {
                mPlayer = MediaPlayer()
            }
            // The listeners are attached again on every call; they read curMode at callback time,
            // not the value current when they were attached.
            mPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                resetPlayView()
                when (curMode) {
                    // The first completion in compare mode loads the recording into the same
                    // player; its OnPreparedListener then sees isCompareFinish true and drives the
                    // record bar.
                    2 -> {// 原文件播完后播放录音
                        if (!isCompareFinish) {
                            isCompareFinish = true
                            if (!TextUtils.isEmpty(mRecordPath)) {
                                try {
                                    it.reset()
                                    it.setDataSource(mRecordPath)
                                    it.prepareAsync()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                it.reset()
                                Toast.makeText(context, "找不到录音文件", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // The second completion in compare mode marks the end of the recording
                            // and returns to idle.
                            curMode = 0
                        }
                    }
                    else -> curMode = 0
                }
            })
            mPlayer?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                // Both bars are reset first so that only the bar for the current source animates.
                resetPlayView()
                it.start()
                when (curMode) {
                    1 -> {// 播放原文件
                        playOriginFile(it.duration)
                    }
                    2 -> {// 播放原文件+录音
                        if (!isCompareFinish) {
                            playOriginFile(it.duration)
                        } else {
                            playRecordFile(it.duration)
                        }
                    }
                    3 -> {// 播放录音
                        playRecordFile(it.duration)
                    }
                }
            })
            // Returning false makes MediaPlayer also call the completion listener, which finds
            // curMode already 0 and leaves it idle.
            mPlayer?.setOnErrorListener { arg0, arg1, arg2 ->
                curMode = 0
                arg0.reset()
                resetPlayView()
                false
            }
            mPlayer?.reset()
            // Modes 1 and 2 both begin with the original from mUrl; only mode 3 starts from the
            // recording.
            mPlayer?.setDataSource(if (curMode == 3) mRecordPath else mUrl)
            mPlayer?.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playOriginFile(duration: Int) {
        // The bar's maximum is the track length in milliseconds, matching the times it reports to
        // its callback.
        playProgressBarOrigin.max = duration
        playProgressBarOrigin.play()
        val mTv_record_time = origin_time
        mTv_record_time.visibility = View.VISIBLE
        origin_file.visibility = View.GONE
    }

    internal fun playRecordFile(duration: Int) {
        playProgressBarRecord.max = duration
        playProgressBarRecord.play()
        val mTv_record_time = record_time
        mTv_record_time.visibility = View.VISIBLE
        record_file.visibility = View.GONE
    }

    /**
     * 重置两个progressbar，隐藏时间，显示"文件"
     */
    private fun resetPlayView() {
        // The compare bar isn't touched here; only the original and record bars and their labels
        // are reset.
        playProgressBarOrigin.reset()
        val mTv_record_time = origin_time
        mTv_record_time.visibility = View.GONE
        origin_file.visibility = View.VISIBLE

        playProgressBarRecord.reset()
        val mTv_origin_time = record_time
        mTv_origin_time.visibility = View.GONE
        record_file.visibility = View.VISIBLE

    }

    internal fun updatePlayView(position: Int) {
        Log.d(instanceTag, "curIndex = " + curMode)
        Log.d(instanceTag, "position = " + position)
        // Tapping the bar of the mode that is already playing stops playback, while tapping any
        // other bar switches to it; for example, with curMode 1, tapping the record bar calls
        // playAudio(3).
        if (curMode != position) {
            playAudio(position)
        } else {
            mPlayer?.stop()
            mPlayer?.reset()
            resetPlayView()
            curMode = 0
        }
    }

    internal fun newMediaUtil() {
        mMediaUtils = MediaUtils(context)
        mMediaUtils?.setRecorderType(0)
        // Recordings are grouped into a directory keyed by user id, album type_id, album id and
        // song id, with 0 used for each missing value.
        val saveDir = CacheManager.getCacheRecordPath(UserManager.getUserId(context).toInt(), mAlbum?.albumInfo?.type_id
                ?: 0, mAlbum?.albumInfo?.id ?: 0, mSong?.id ?: 0)
        mMediaUtils?.setTargetDir(File(saveDir))
        // A millisecond timestamp name keeps every take distinct within that directory.
        mMediaUtils?.setTargetName(Calendar.getInstance().timeInMillis.toString() + ".aac")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(instanceTag, "onDestroy")
        // The player is released and cleared so no callback runs against the destroyed views.
        if (mPlayer != null) {
            mPlayer?.stop()
            mPlayer?.release()
            mPlayer = null
        }
        playProgressBarOrigin.release()
        playProgressBarCompare?.release()
        playProgressBarRecord?.release()
    }

    private fun startAnim(isStart: Boolean) {
        infoTv?.text = "上滑取消"
        if (isStart) {
            // The base is set to now, so the chronometer counts from zero for each take.
            chronometer?.base = SystemClock.elapsedRealtime()
            // With this format the chronometer shows its elapsed-time text, which getDuration
            // parses as MM:SS.
            chronometer?.format = "%S"
            chronometer?.start()
        }
    }

    private fun stopAnim() {
        chronometer?.stop()
        popupWindow?.dismiss()
        popupWindow = null
    }

    private fun moveAnim() {
        infoTv?.text = "松手取消"
    }

    /**
     * Parses the "MM:SS" chronometer text into a second count and also stores it in duration. For
     * example, "00:07" gives 7, "00:23" gives 23, and "00:00" gives -2.
     */
    private fun getDuration(format24: String): Int {
        // Fixed positions are used: characters 0 and 1 are the minute digits, position 2 is the
        // colon, and 3 onward are the second digits.
        val minute = format24.substring(0, 1)
        val minute_spare = format24.substring(1, 2)
        val second = format24.substring(3, 4)
        val second_spare = format24.substring(4)

        if (minute == "0" && minute_spare == "0") {
            // A take under one second, shown as "00:00", is reported as -2 so the caller discards
            // it.
            if (second == "0" && second_spare.toInt() < 1) {
                return -2
            } else if (second == "0" && second_spare.toInt() > 1) {
                // A tens digit of 0 with a ones digit above 1, for example "00:07", returns just
                // the ones digit, 7.
                duration = second_spare
                return second_spare.toInt()
            } else {
                // Covers "00:01" and every count of ten seconds or more; for example, "01" becomes
                // 1 and "23" becomes 23.
                duration = second + second_spare
                return (second + second_spare).toInt()
            }
        } else {
            // Any non-zero minute digit is treated as the 60-second cap.
            duration = "60"
            return -1
        }
    }
}
