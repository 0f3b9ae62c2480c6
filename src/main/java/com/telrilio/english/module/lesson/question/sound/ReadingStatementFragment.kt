/*
 * Runs a reading-lesson page built from the first statement in mLessonPagePacket. First it shows
 * an intro layout with that statement's text and image while the shared Player plays an intro
 * clip. When the clip completes, it shows the article layout and loads the statement's own audio
 * into a looping SimplePlayer. The player's state events switch the play icon and start or stop a
 * 100 ms Handler loop that copies the playback position into the seek bar and time label. Dragging
 * the bar suspends that loop, and tearing down the view releases the player and clears every
 * pending callback.
 */
package com.telrilio.english.module.lesson.question.sound

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.bean.Statement
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.player.PlayerEventListener
import com.telrilio.english.player.SimplePlayer
import com.telrilio.english.utils.TimeUtil
import com.telrilio.english.utils.loadRoundImg
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible

class ReadingStatementFragment : BaseLessonFragment() {
    companion object {
        /**
         * Packs the page packet and the extra bundle as parcelable arguments so the fragment can
         * be recreated from them.
         */
        fun newInstance(
            lessonPagePacket: LessonPagePacket,
            lessonExtroBundle: LessonExtroBundle
        ): ReadingStatementFragment {
            return ReadingStatementFragment().also {
                val bundle = Bundle()
                bundle.putParcelable("lesson_page_bundle", lessonPagePacket)
                bundle.putParcelable("lesson_extra_bundle", lessonExtroBundle)
                it.arguments = bundle
            }
        }
    }

    /**
     * Set only when a first statement exists; every use goes through ?. so a page without one does
     * nothing here.
     */
    private var simplePlayer: SimplePlayer? = null
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and all progress
     * updates are posted to it.
     */
    private var handler = Handler()
    private var isSeeking = false

    /**
     * Converts position to a 0–100 bar value, so 30000 ms of 120000 ms gives 25, then reposts
     * itself every 100 ms.
     */
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            // Returning here also ends the loop; onStopTrackingTouch posts it again if the player
            // is still playing.
            if (isSeeking) return
            val mCurrentTime = simplePlayer?.currentPosition ?: 0L
            val mTotalTime = simplePlayer?.duration ?: 0L
            requireView().findViewById<SeekBar>(R.id.seekBar).progress =
                if (mTotalTime > 0) ((mCurrentTime.toFloat() / mTotalTime) * 100).toInt() else 0
            requireView().findViewById<TextView>(R.id.tv_audio_time).text =
                TimeUtil.milliSecondToTime(mCurrentTime) + "/" + TimeUtil.milliSecondToTime(mTotalTime)

            handler.postDelayed(this, 100)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_statement_reading
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The article stays hidden until the intro clip's onComplete swaps the two layouts.
        requireView().findViewById<ConstraintLayout>(R.id.layout_intro).switchVisible(true)
        requireView().findViewById<LinearLayout>(R.id.layout_article).switchVisible(false)

        mLessonPagePacket.statements?.getOrNull(0)?.also { item ->
            simplePlayer = SimplePlayer.getInstance(context)

            requireView().findViewById<TextView>(R.id.tv_intro_title).text = item.text
            requireView().findViewById<ImageView>(R.id.iv_intro_image).loadRoundImg(
                getFilePath(item.image_path.getOrNull(0) ?: "")
            )
            // The intro uses the shared Player, separate from simplePlayer, which later plays the
            // statement audio.
            Player.getInstance().play(Audio.fromAssert("intro_reading_statement.wav"))
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onComplete() {
                    super.onComplete()
                    if (view == null) return
                    requireView().findViewById<ConstraintLayout>(R.id.layout_intro).switchVisible(false)
                    requireView().findViewById<LinearLayout>(R.id.layout_article).switchVisible(true)
                    initArticle(item)
                }
            })
            // Stops the statement audio before leaving so it does not keep looping after exit.
            requireView().findViewById<TextView>(R.id.btn_finish_reading)
                .setOnClickListener {
                    simplePlayer?.stop(false)
                    exitFragmentDelay()
                }
        } ?: kotlin.run {
            // With no first statement there is nothing to show, so the page exits straight away.
            exitFragmentDelay()
        }
    }

    private fun initArticle(item: Statement) {
        initPlayerData(item)
        requireView().findViewById<TextView>(R.id.tv_article).text = item.article
        requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // 1 playing, 2 paused, 3 stopped, 0 not prepared
            when (simplePlayer?.playStatus) {
                1 -> simplePlayer?.pause()
                2 -> simplePlayer?.play()
                3 -> simplePlayer?.play(true)
                // Re-preparing with byUser true means a load failure now shows a toast.
                0 -> initPlayerData(item, true)
            }
        }
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Fires both for drags and for the runnable's updates, so the label is rebuilt from
            // the bar percent at 1% resolution, e.g. progress 25 of 120000 ms shows 30000 ms.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val mTotalTime = simplePlayer?.duration ?: 0L
                requireView().findViewById<TextView>(R.id.tv_audio_time).text =
                    TimeUtil.milliSecondToTime(getCurrentBySeekBarProgress()) + "/" + TimeUtil.milliSecondToTime(mTotalTime)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 按下进度条开始拖动
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // 放下进度条完成拖动
                isSeeking = false
                simplePlayer?.seekTo(getCurrentBySeekBarProgress())
                // Removing first ensures only one loop runs after it is posted again.
                handler.removeCallbacks(mProgressRunnable)
                if (simplePlayer?.playStatus == 1) {
                    handler.post(mProgressRunnable)
                }
            }
        })
    }

    private fun getCurrentBySeekBarProgress(): Long {
        // Holds the duration, which is scaled by the bar's percent to give a target position in
        // ms.
        val mCurrentTime = simplePlayer?.duration?.toFloat() ?: 0f
        return (mCurrentTime * (requireView().findViewById<SeekBar>(R.id.seekBar).progress / 100.00f)).toLong()
    }

    /**
     * Called from player state events; false also stops the progress loop so the bar freezes.
     */
    private fun changePlayStatus(isPlay: Boolean) {
        if (isPlay) {
            requireView().findViewById<ImageView>(R.id.iv_play)
                .setImageResource(R.drawable.ic_read_pause)
            handler.post(mProgressRunnable)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_play)
                .setImageResource(R.drawable.ic_read_playing)
            handler.removeCallbacks(mProgressRunnable)
        }
    }

    private fun initPlayerData(item: Statement, byUser: Boolean = false) {
        // Order matters: reset clears the old source, then looping, source and listener are set
        // before prepare, so the prepare events reach the new listener.
        simplePlayer?.reset()
        simplePlayer?.setLooping(true)
        simplePlayer?.setDataSource(
            Audio.fromFile(
                getFilePath(item.audio_path)
            )
        )
        // Drops any listener from an earlier call before attaching this one.
        simplePlayer?.setPlayerEventListener(null)
        simplePlayer?.setPlayerEventListener(object : PlayerEventListener {
            override fun onPlayerStateChanged(playerState: Int) {
                when (playerState) {
                    // State 1 counts as playing; state 4 leaves icon and loop unchanged; any other
                    // state counts as stopped.
                    1 -> changePlayStatus(true)
                    4 -> {
                    }
                    else -> changePlayStatus(false)
                }
            }

            override fun onPlayerError(error: Exception?) {
                changePlayStatus(false)
                // Failures from the automatic first load stay silent; only a user-triggered reload
                // reports them.
                if (byUser) {
                    ToastUtil.toast(context, "播放音频失败")
                }
            }
        })
        simplePlayer?.prepareDataSource(true)
    }

    override fun onLessonSuspendEvent() {
        // Pauses the statement audio only when mProcessSuspend is true; otherwise playback
        // continues.
        if (mProcessSuspend) {
            simplePlayer?.pause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the handler stops the runnable from calling requireView after the view is gone.
        simplePlayer?.release()
        handler.removeCallbacksAndMessages(null)
    }
}
