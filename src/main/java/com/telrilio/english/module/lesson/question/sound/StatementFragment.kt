/*
 * Runs a lesson page that plays a list of statement clips in order, shows each statement's
 * pictures as its clip starts, and lets the learner record, hear the playback, step to the
 * previous or next page, and spend coins to see the original sentence. initLogic calls action,
 * which gathers the image paths, wires the clicks, builds the playlist and calls play. Each clip's
 * onStart stores the statement index, and its onFinish either queues the next clip or calls
 * statementExit. curState (0 idle, 1 clip, 2 recording, 3 playback) decides what a click must
 * stop, and mSuspendState records the last activity so that lesson suspend events can pause and
 * later restore it. mPauseByOrigin blocks playing and exiting while the original-sentence sheet is
 * open, and every click clears work still queued on mHandler.
 */
package com.telrilio.english.module.lesson.question.sound

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonStrategy
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.PlayList
import com.telrilio.english.player.Player
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.loadMultiPics
import com.telrilio.english.widget.CustomPopWindow
import com.telrilio.english.widget.FullBottomSheetDialog
import com.telrilio.english.widget.NormalAudioPlayerView
import com.telrilio.english.widget.RecordRippleView
import com.jiongbull.jlog.JLog

class StatementFragment : BaseCloudFragment(), View.OnClickListener {

    /**
     * These sheet views stay null until showOriginDialog first inflates the sheet, so every use
     * goes through a safe call.
     */
    var layout_origin: RelativeLayout? = null
    /**
     * Index of the statement whose clip last started. Recording, the original text and resume all
     * read this statement from it.
     */
    var mOriginIndex = 0
    /**
     * Built on the first showOriginDialog call and reused after that.
     */
    var mBottomSheetDialog: FullBottomSheetDialog? = null
    var tv_origin: TextView? = null
    var tv_coin: TextView? = null
    var btn_coin: TextView? = null
    var iv_speaker: ImageView? = null
    /**
     * Set by pause and cleared by resume. While it is true, play and statementExit return at once,
     * and so do the queued next-clip runnables.
     */
    var mPauseByOrigin: Boolean = false
    /**
     * Starts from the bundle in initLogic and becomes true once 100 coins have been spent in the
     * sheet.
     */
    var mCanSeeOrigin: Boolean = false
    var mPlayList = PlayList()
    /**
     * Stays true until action runs and is set again by statementExit. While it is true,
     * showOriginDialog shows nothing.
     */
    var mFinished = true
    /**
     * Holds the full file paths in insertion order, with repeats collapsed. onStart uses a path's
     * position here as the index into imageViews.
     */
    lateinit var pics: MutableSet<String>
    lateinit var imageViews: List<ImageView>
    var mPopup: CustomPopWindow? = null
    // 0 空闲  1 播放语句  2 录音  3 回放录音
    var curState = 0
    /**
     * Delay in milliseconds between the end of one clip and the next, and before resume replays a
     * statement.
     */
    val STATEMENT_INTERVAL = 1250L
    /**
     * Highest image position revealed so far. Only positions at or above it are shown. Example:
     * with 1 stored, a statement using positions 2 and 0 reveals 2 and skips 0.
     */
    var mLastImageViewIndex = 0
    /**
     * 暂停前的状态信息
     * 上一次点击行为
     * 0.0  无操作
     * 1.0  点击播放按钮
     * 2.0  开始录音
     * 3.0  播放
     * 4.0  播放原句
     * 5.0  退出
     */
    var mSuspendState = 0F

    /**
     * A score of 80 or more (79 does not count) adds one coin to both the page and the lesson
     * total. The bridge is then told, and the sheet's coin label updates if it has been built.
     */
    override fun onSoundResult(spannableString: SpannableString, resultModel: BaseResultModel) {
        if (resultModel.score >= 80L) {
            mLessonPagePacket.coin++
            mLessonExtroBundle.totalCoins++
            iBridge?.onUpdateExtroInfo(mLessonExtroBundle.totalCoins, null,mCanSeeOrigin)
            tv_coin?.text = "${mLessonExtroBundle.totalCoins}"
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_statement

    override fun action() {
        // pics must be filled before loadMultiPics reads it, and the playlist must be built before
        // play runs.
        pics = mutableSetOf()
        // 所有图片
        mLessonPagePacket.statements?.forEach {
            pics.addAll(ArrayList<String>().apply {
                it.image_path.forEach {
                    addAll(arrayListOf(getFilePath(it)))
                }
            })
        }

        // The returned list is indexed by position in pics when clips start.
        imageViews = view!!.findViewById<RelativeLayout>(R.id.imageGroup).loadMultiPics(pics)

        view!!.apply {
            findViewById<ImageView>(R.id.ib_pre).setOnClickListener(this@StatementFragment)
            findViewById<ImageView>(R.id.ib_next).setOnClickListener(this@StatementFragment)
            findViewById<NormalAudioPlayerView>(R.id.audio_player).setOnClickListener(this@StatementFragment)
            findViewById<RecordRippleView>(R.id.audio_recorder).setOnClickListener(this@StatementFragment)
        }

        // 取消结束标志
        mFinished = false
        // The next arrow shows only when the bundle marks the page finished, and the previous
        // arrow only when canPrePage allows it.
        if (mLessonExtroBundle.isFinished) {
            view!!.findViewById<ImageView>(R.id.ib_next).visibility = View.VISIBLE
        }
        if (mLessonExtroBundle.canPrePage) {
            view!!.findViewById<ImageView>(R.id.ib_pre).visibility = View.VISIBLE
        }

        // Adds one Audio per statement in list order, so the playlist index equals the statement
        // index that onStart reads from.
        mPlayList.audioList = ArrayList<Audio>().apply {
            mLessonPagePacket.statements!!.forEach {
                add(Audio.fromFile(getFilePath(it.audio_path)))
            }
        }
        play()
    }

    val currentStatementIndex: Int
        get() = mPlayList.playingIndex


    /**
     * Returns at once while the sheet holds a pause. If mPlayList.prepare() reports false, the
     * page exits instead of playing.
     */
    fun play() {
        if (mPauseByOrigin) return

        if (mPlayList.prepare()) {
            view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player)?.let { audio ->
                audio.setData(mPlayList.currentAduio.path, object : NormalAudioPlayerView.AudioPlayerViewListener {

                    override fun onStart(url: String) {
                        // The playing index is copied here so that later clicks and the sheet
                        // refer to the statement that is actually sounding.
                        mOriginIndex = currentStatementIndex
                        curState = 1
                        val ma = mLessonPagePacket.statements!![mOriginIndex]
                        ma.image_path.forEach { image_path ->
                            val index = pics.indexOfFirst { s -> s == getFilePath(image_path) }
                            // indexOfFirst and indexOf both give the first position of the same
                            // path, so the check and the shown view use one index.
                            if (index >= mLastImageViewIndex) {
                                val imageCurrent = pics.indexOf(getFilePath(image_path))
                                imageViews[imageCurrent].visibility = View.VISIBLE
                                mLastImageViewIndex = imageCurrent
                                JLog.d("WQF $mLastImageViewIndex")
                            }
                        }

                        // A later suspend event will now pause the player. If the lesson is
                        // already suspended when the clip starts, the clip is paused at once.
                        mSuspendState = 1f
                        if (mProcessSuspend) {
                            view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player)?.pause()
                        }
                    }

                    // Returns to idle, then after STATEMENT_INTERVAL advances to the next clip or
                    // exits after the last one. Any click that clears mHandler drops this step.
                    override fun onFinish(url: String) {
                        curState = 0
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                if (mPauseByOrigin) return
                                if (mPlayList.hasNext()) {
                                    mPlayList.next()
                                    play()
                                } else {
                                    statementExit()
                                }
                            }
                        }, STATEMENT_INTERVAL)
                    }
                })
            }
        } else {
            statementExit()
        }

    }

    /**
     * Fades the badge in upward over 600 ms, once. It is made visible at the start and hidden at
     * the end.
     */
    override fun onStatementNice() {
        YoYo.with(Techniques.FadeInUp)
                .duration(600)
                .repeat(0)
                .onStart {
                    // 当动画开始时
                    view!!.findViewById<ImageView>(R.id.iv_nice)?.visibility = View.VISIBLE
                }
                .onEnd {
                    // 当动画结束时，
                    view!!.findViewById<ImageView>(R.id.iv_nice)?.visibility = View.GONE
                }
                .playOn(view!!.findViewById<ImageView>(R.id.iv_nice))
    }

    /**
     *  当前暂停或进行状态
     */
    override fun onLessonSuspendEvent() {
        // mProcessSuspend decides whether to pause or restore, and mSuspendState decides what is
        // affected. On restore, state 2 replays the statement rather than continuing a recording
        // that was cancelled. State 5 retries the exit that statementExit skipped while suspended.
        // State 0 does nothing either way.
        JLog.e("StatementFragment", "onLessonSuspendEvent   suspend = ${mProcessSuspend}  mSuspendState = ${mSuspendState}")
        if (mProcessSuspend) {
            // 暂停
            when {
                mSuspendState == 1F -> {
                    view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).pause()
                }
                mSuspendState == 2F -> {
                    view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
                }
                mSuspendState == 3F -> {
                    SingEngineManager.get().stopPlayBack()
                }
                mSuspendState == 4F -> {
                    Player.getInstance().pause()
                }
            }
            // The popup is closed only when pausing.
            mPopup?.let { p ->
                if (p.isShowing) p.dismiss()
            }
        } else {
            when {
                mSuspendState == 1F -> {
                    view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).resume()
                }
                mSuspendState == 2F -> {
                    play()
                }
                mSuspendState == 3F -> {
                    SingEngineManager.get().playWithInterrupt()
                }
                mSuspendState == 4F -> {
                    Player.getInstance().play()
                }
                mSuspendState == 5F -> {
                    statementExit()
                }
            }
        }
    }

    /**
     * Each button ignores fast double clicks. Queued next-clip work is removed before any state
     * change so it cannot fire afterwards.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Stops whatever curState names and then leaves the page backwards as a user action.
            // States 0 and 1 both cancel the clip view.
            R.id.ib_pre -> if (!ButtonUtils.isFastDoubleClick(v.id)) {
                mHandler.removeCallbacksAndMessages(null)
                forbidFlip()
                when (curState) {
                    0 -> {
                        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
                    }
                    1 -> {
                        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
                    }
                    2 -> {
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
                    }
                    3 -> {
                        SingEngineManager.get().stopPlayBack()
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).toggle(false)
                    }
                }
                statementExit(isNext = false, isUserAction = true)
            }
            // Same stop sequence as the previous arrow, but leaves forwards.
            R.id.ib_next -> if (!ButtonUtils.isFastDoubleClick(v.id)) {
                mHandler.removeCallbacksAndMessages(null)
                forbidFlip()
                when (curState) {
                    0 -> {
                        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
                    }
                    1 -> {
                        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
                    }
                    2 -> {
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
                    }
                    3 -> {
                        SingEngineManager.get().stopPlayBack()
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).toggle(false)
                    }
                }
                statementExit(isNext = true, isUserAction = true)
            }
            // States 0, 1 and 3 each count one extra recording and record against the current
            // statement's text and text_type. State 1 first cancels the clip, and state 3 first
            // stops the playback. State 2 ends the recording instead.
            R.id.audio_recorder -> if (!ButtonUtils.isFastDoubleClick(v.id)) {
                mHandler.removeCallbacksAndMessages(null)
                when (curState) {
                    0 -> {
                        //开始录音
                        mLessonPagePacket.extroRecordTimes++
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).startRecord(mLessonPagePacket.statements!![mOriginIndex].text, mLessonPagePacket.statements!![mOriginIndex]?.text_type)
                    }
                    1 -> {
                        mLessonPagePacket.extroRecordTimes++
                        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
                        //开始录音
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).startRecord(mLessonPagePacket.statements!![mOriginIndex].text, mLessonPagePacket.statements!![mOriginIndex]?.text_type)
                    }
                    2 -> {
                        // Cleared so that a suspend event arriving after the stop has no recording
                        // to cancel.
                        mSuspendState = 0f
                        SingEngineManager.get().stopRecord()
                    }
                    3 -> {
                        mLessonPagePacket.extroRecordTimes++
                        //停止回放
                        SingEngineManager.get().stopPlayBack()
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).toggle(false)
                        //开始识别
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).startRecord(mLessonPagePacket.statements!![mOriginIndex].text, mLessonPagePacket.statements!![mOriginIndex]?.text_type)
                    }
                }
            }
            // Every accepted tap is counted, including state 2, where nothing else happens. States
            // 0 and 1 restart the clip at the current playlist position.
            R.id.audio_player -> if (!ButtonUtils.isFastDoubleClick(v.id)) {
                mLessonPagePacket.extroVoiceTimes++
                mHandler.removeCallbacksAndMessages(null)
                when (curState) {
                    0 -> {
                        play()
                    }
                    1 -> {
                        play()
                    }
                    2 -> {
                        // 暂不支持
                    }
                    // Cancels the recorder and playback and turns off needPlayBack on the strategy
                    // before replaying the statement.
                    3 -> {
                        // 播放语音
                        view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
                        SingEngineManager.get().stopPlayBack()
                        mStrategy.needPlayBack = false
                        play()
                    }
                }
            }
        }
    }

    /**
     * Disables both arrows so that no second page change can start while one is under way.
     */
    fun forbidFlip() {
        view!!.findViewById<ImageView>(R.id.ib_next)?.isEnabled = false
        view!!.findViewById<ImageView>(R.id.ib_pre)?.isEnabled = false
    }

    /**
     * The recorder callbacks below keep curState and mSuspendState in step with the recording
     * flow.
     */
    override fun onRecordBegin() {
        curState = 2
        mSuspendState = 2f
    }

    override fun onRecordStop() {
        curState = 0
        mSuspendState = 0f
    }

    /**
     * If the lesson is suspended when playback begins, the playback is stopped at once.
     */
    override fun onPlayBack() {
        curState = 3
        mSuspendState = 3f
        if (mProcessSuspend) {
            SingEngineManager.get().stopPlayBack()
        }
    }

    /**
     * The playlist index is not advanced, so play repeats the current statement, and the sequence
     * then continues from there.
     */
    override fun onRecordPlayOver() {
        curState = 0
        mSuspendState = 0f
        play()
    }


    /**
     * Any recording is cancelled and the state set to idle even when the sheet then does not open.
     */
    fun showOriginDialog() {
        if (curState == 2) {
            view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
        }
        curState = 0
        if (mFinished || mProcessSuspend) return

        // The coin button's look and clickability are worked out only when the sheet is built,
        // from the total at that moment. Enabled means at least 100 coins.
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = FullBottomSheetDialog(requireContext()).apply {
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_see_origin, null).apply {
                layout_origin = findViewById<RelativeLayout>(R.id.layout_origin)
                tv_origin = findViewById(R.id.tv_origin)
                tv_coin = findViewById(R.id.tv_coin)
                iv_speaker = findViewById(R.id.iv_speaker)
                btn_coin = findViewById(R.id.btn_coin)

                //显示金币数
                tv_coin?.text = "${mLessonExtroBundle.totalCoins}"
                if (mCanSeeOrigin) {
                    iv_speaker?.visibility = View.VISIBLE
                    tv_origin?.visibility = View.VISIBLE
                } else {
                    tv_coin?.visibility = View.VISIBLE
                    btn_coin?.visibility = View.VISIBLE
                    if (mLessonExtroBundle.totalCoins >= 100) {
                        btn_coin?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_corner_active)
                        btn_coin?.setTextColor(Color.WHITE)
                        btn_coin?.isClickable = true
                    } else {
                        btn_coin?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_corner_gray_stroke)
                        btn_coin?.setTextColor(Color.parseColor("#B2B4BA"))
                        btn_coin?.isClickable = false
                    }
                }
                iv_speaker?.setOnClickListener(object : View.OnClickListener {
                    // 播放原句
                    override fun onClick(v: View?) {
                        //增加帧动画
                        iv_speaker?.setImageResource(R.drawable.speaker_origin_anim_list)
                        (iv_speaker?.drawable as AnimationDrawable).start()
                        // Forces everything to stop first: the recorder, the clip view and queued
                        // work. The player callback then holds mSuspendState at 4 while the
                        // original plays and sets it back to 0 when it completes.
                        pause(true)
                        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                            override fun onPlayStart(index: Int, audio: com.telrilio.english.player.Audio?) {
                                mSuspendState = 4f
                            }

                            override fun onComplete() {
                                iv_speaker?.setImageResource(R.drawable.ic_origin_speak_2)
                                mSuspendState = 0f
                            }
                        })
                        Player.getInstance().play(com.telrilio.english.player.Audio.fromFile(getFilePath(mLessonPagePacket.statements!![mOriginIndex].audio_path)))
                    }

                })
                btn_coin?.setOnClickListener(object : View.OnClickListener {
                    // 购买能看解析
                    override fun onClick(p0: View?) {
                        // The condition is checked again on click. The purchase costs exactly 100
                        // coins, so a total of 130 becomes 30, and the speaker and text then
                        // replace the coin controls.
                        if (!mCanSeeOrigin && mLessonExtroBundle.totalCoins >= 100) {
                            mCanSeeOrigin = true
                            mLessonExtroBundle.totalCoins = mLessonExtroBundle.totalCoins - 100
                            iBridge?.onUpdateExtroInfo(mLessonExtroBundle.totalCoins, null, mCanSeeOrigin)

                            tv_coin?.text = "${mLessonExtroBundle.totalCoins}"
                            iv_speaker?.visibility = View.VISIBLE
                            tv_origin?.visibility = View.VISIBLE

                            tv_coin?.visibility = View.GONE
                            btn_coin?.visibility = View.INVISIBLE
                        }
                    }

                })
            }
            mBottomSheetDialog?.setContentView(view)
            // Makes the sheet's container transparent. Any failure here is printed and ignored.
            try {
                (view.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Set on every call. Dismissing stops the original audio and calls resume, which replays
        // the statement.
        mBottomSheetDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                iv_speaker?.setImageResource(R.drawable.ic_origin_speak_2)
                Player.getInstance().pause()
                resume()
            }
        })

        // Checked again after the sheet is built, so no sheet appears during a suspend.
        if (mProcessSuspend) return
        mBottomSheetDialog?.show()
        tv_origin?.text = mLessonPagePacket.statements!![mOriginIndex].text
        // pause media
        pause(false)
    }

    /**
     * isForce additionally stops recording and the clip, drops queued work, and returns to idle.
     */
    fun pause(isForce: Boolean) {
        mPauseByOrigin = true

        if (isForce) {
            curState = 0
            view!!.findViewById<RecordRippleView>(R.id.audio_recorder).cancel()
            view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * After STATEMENT_INTERVAL, unless paused again, resume rewinds the playlist to mOriginIndex
     * and replays that statement.
     */
    fun resume() {
        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player).cancel()
        mPauseByOrigin = false
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                if (mPauseByOrigin) return
                mPlayList.playingIndex = mOriginIndex
                play()
            }
        }, STATEMENT_INTERVAL)
    }


    /**
     * 退出语句阶段
     * 1:正常播放完成，
     * 2:用户主动操作退出(next,prev)，default is next
     */
    fun statementExit(isNext: Boolean? = true, isUserAction: Boolean? = false) {
        // State 5 is stored before the early return so that a later restore event retries the
        // exit. While suspended or paused by the sheet, nothing else happens.
        mSuspendState = 5f
        if (mProcessSuspend || mPauseByOrigin) return
        // Marks the page finished, stops recording and the clip, and disables the arrows before
        // handing the image group to exitFragmentNow with the direction.
        mFinished = true

        view!!.findViewById<RecordRippleView>(R.id.audio_recorder)?.cancel()
        view!!.findViewById<NormalAudioPlayerView>(R.id.audio_player)?.cancel()

        forbidFlip()
        exitFragmentNow(view!!.findViewById<RelativeLayout>(R.id.imageGroup), isNext, isUserAction)
    }

    // 初始化配置
    override fun initConfig(): BaseLessonStrategy = BaseLessonStrategy.StatementLessonStrategy()

    companion object {
        // Both objects go into the arguments under the keys "lesson_page_bundle" and
        // "lesson_extra_bundle".
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): StatementFragment {
            return StatementFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("lesson_page_bundle", lessonPagePacket)
                    putParcelable("lesson_extra_bundle", lessonExtroBundle)
                }
            }
        }
    }

    override fun initLogic() {
        // An empty statement list exits at once, without running action or playing anything.
        mLessonPagePacket.statements?.let { list -> if (list.isEmpty()) { statementExit(); return } }
        mCanSeeOrigin = mLessonExtroBundle.canSeeOrigin
        action()
    }

}
