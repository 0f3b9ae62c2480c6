/*
 * Runs the full-screen music player screen. It takes an album from the launching intent, or from
 * the shared PlayManager singleton, and hands the album's song list to that manager. It then
 * mirrors the manager's state in the UI: play/pause, speed, loop mode, the A-B cut marks on the
 * CutSeekbar, the sleep countdown and progress. User actions go one way, from the views to
 * PlayManager calls. Manager events come back the other way, through the PlayerCallback and
 * ProgressCallback methods registered at the end of onCreate and removed in onDestroy. The
 * isReload flag decides whether the first song is loaded fresh or the UI is restored from a
 * session already running.
 */
package com.telrilio.english.music

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telrilio.english.R
import com.telrilio.english.module.repeater.checkCourseExists
import com.telrilio.english.module.repeater.getRepeaterResourceFile
import com.telrilio.english.module.study.ViewPagerStateAdapter
import com.telrilio.english.utils.TimeUtil
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.FileUtils
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.addStatusBarView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import jp.wasabeef.glide.transformations.BlurTransformation

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class PlayActivity : BaseActivity(),
    PlayerListFrag.OnSelectListener, PlayerCallback, PlayManager.ProgressCallback,
    View.OnClickListener {
    /**
     * The album shown here; it is replaced by PlayManager's album when the intent's album has no
     * albumInfo.
     */
    var mAlbum: Album? = null
    /**
     * Songs handed to PlayManager and indexed by onSelect; when the course exists locally, their
     * URLs point to local files.
     */
    private var mSongLists: List<Song> = emptyList()

    /**
     * Bottom sheet built lazily on the first "more" click and reused afterwards; the two views
     * below are only non-null once it has been built.
     */
    var mMoreDialog: BottomSheetDialog? = null
    var mCountDownTv: TextView? = null
    var mShutDownIv: ImageView? = null
    /**
     * True while the user drags the seekbar, so onProgress skips updates and the thumb is not
     * moved under the user's finger.
     */
    private var isSeeking = false

    lateinit var fragments: ArrayList<Fragment>
    lateinit var playerAlbumFrag: PlayerAlbumFrag
    lateinit var playerListFrag: PlayerListFrag
    lateinit var mAdapter: ViewPagerStateAdapter

    /**
     * Starts true, meaning the first song should be loaded; onCreate sets it false when
     * PlayManager's current song belongs to this album, so the running session is shown instead of
     * restarted.
     */
    var isReload = true

    /**
     * ALBUM is the intent extra key, readable by callers but settable only here; TYPESPEED and
     * TYPESHUTDOWN select which list showListDialog builds.
     */
    companion object {
        var ALBUM = "album"
            private set

        private var TYPESPEED = 1
        private var TYPESHUTDOWN = 2

        /**
         * Starts the player, optionally passing an album; with no album, onCreate falls back to
         * whatever PlayManager already holds.
         */
        fun start(context: Context, album: Album? = null) {
            context.startActivity(Intent(context, PlayActivity::class.java).apply {
                putExtra(ALBUM, album)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_play)
        val container = findViewById<LinearLayout>(R.id.layout_container)
        addStatusBarView(container)

        mAlbum = intent.getParcelableExtra<Album>(ALBUM)
        // Loads a blurred cover from the intent's album; a null photo or failed load shows the
        // bg_player drawable instead.
        Glide.with(this).load(mAlbum?.albumInfo?.photo).diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply(RequestOptions().error(R.drawable.bg_player)
                .placeholder(R.drawable.bg_player)
                .transform(BlurTransformation(50, 5)))
            .into(findViewById<ImageView>(R.id.iv_cover))
        // Fallback order: intent album, then PlayManager's album; with neither, the manager is
        // released and the screen closes before any views are wired.
        if (mAlbum?.albumInfo == null) {
            if (PlayManager.getInstance(this).mAlbum == null) {
                PlayManager.getInstance(this).release()
                finish()
                return
            }
            mAlbum = PlayManager.getInstance(this)?.mAlbum
        }

        // When checkCourseExists accepts the album, each song's url becomes the absolute path of
        // the matching resource file, found by the file name of the remote url; otherwise the list
        // is used as is, and a null list becomes empty.
        mSongLists = (if (checkCourseExists(mAlbum)) {
            mAlbum?.songList?.map {
                it.copy(url = getRepeaterResourceFile(mAlbum?.albumInfo, FileUtils.getFileName(it.url)).absolutePath)
            }
        } else {
            mAlbum?.songList
        }) ?: mutableListOf()
        // Must come before the isReload check and the view setup, because later code reads the
        // manager's currentSong, rule and duration.
        PlayManager.getInstance(this)?.setDatas(mAlbum, mSongLists, this)
        // Example: album id 42 and a current song with course_id "42" mean the same course is
        // already loaded, so isReload becomes false and nothing is reloaded.
        if (PlayManager.getInstance(this)?.currentSong != null && mAlbum?.albumInfo != null && mAlbum?.albumInfo!!.id == PlayManager.getInstance(
                this
            )?.currentSong!!.course_id.toLong()
        ) {
            isReload = false
        }

        // The order matters: initFrag and initView read isReload, and the callbacks are registered
        // only after the views they update exist.
        initToolbar()
        initFrag()
        initView()
        PlayManager.getInstance(this)?.registerCallback(this)
        PlayManager.getInstance(this)?.registerProgressCallback(this)

        // A fresh session loads only the first song; an empty list leaves the manager idle.
        if (isReload) {
            if (mSongLists.isNotEmpty()) {
                PlayManager.getInstance(this).dispatch(mSongLists[0], "load")
            }
        }
    }

    /**
     * Builds the two-page pager with the album page at index 0 and the song list at index 1; on a
     * restored session it highlights the song that is already playing.
     */
    private fun initFrag() {
        playerAlbumFrag = PlayerAlbumFrag.newInstance(mAlbum)
        playerListFrag = PlayerListFrag.newInstance(mAlbum)
        fragments = ArrayList()
        fragments.add(playerAlbumFrag)
        fragments.add(playerListFrag)
        mAdapter = ViewPagerStateAdapter(supportFragmentManager, fragments, emptyList())
        findViewById<ViewPager>(R.id.viewpager).adapter = mAdapter
        initMagicIndicator()
        if (!isReload) {
            playerListFrag.setPlayingItem(PlayManager.getInstance(this).currentSong!!)
        }
    }

    /**
     * One white circle per fragment (two here); a tapped circle switches the pager page, and
     * ViewPagerHelper keeps the indicator following swipes.
     */
    private fun initMagicIndicator() {
        val circleNavigator: CircleNavigator = CircleNavigator(this)
        circleNavigator.setCircleCount(fragments.size)
        circleNavigator.setCircleColor(Color.WHITE)
        circleNavigator.setCircleClickListener(object : CircleNavigator.OnCircleClickListener {
            override fun onClick(index: Int) {
                findViewById<ViewPager>(R.id.viewpager).currentItem = index
            }

        })
        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(circleNavigator)
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magic_indicator),
            findViewById<ViewPager>(R.id.viewpager)
        )
    }

    /**
     * The close button goes through onBackPressed, so it behaves like the system back key; the
     * title shows the album's sort field and the subtitle its title.
     */
    private fun initToolbar() {
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { v: View? -> onBackPressed() }

        findViewById<TextView>(R.id.tv_title).text = mAlbum?.albumInfo?.sort
        findViewById<TextView>(R.id.tv_subtitle).text = mAlbum?.albumInfo?.title
    }


    /**
     * Wires every control to onClick, connects the seekbar to PlayManager, and copies the
     * manager's current speed, play state and mode into the views.
     */
    private fun initView() {
        listOf(R.id.play_pre, R.id.play, R.id.play_next, R.id.play_speed, R.id.play_mode, R.id.record, R.id.play_cut, R.id.more)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        findViewById<CutSeekbar>(R.id.seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Runs for both drags and programmatic progress changes, so the elapsed-time label
            // always matches the thumb.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.cur_time).text =
                    TimeUtil.millisecondToTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
            }

            // Seeking happens once, on release, to the final thumb position rather than on every
            // move.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                PlayManager.getInstance(this@PlayActivity)?.seekTo(seekBar.progress)
            }
        })

        findViewById<CutSeekbar>(R.id.seekbar)
            .setCutCallback { pointA: Int, pointB: Int ->
                Log.d(
                    TAG,
                    "setCutCallback : pointA = $pointA ; pointB = $pointB"
                )
                // Points of 0 or less are not forwarded, so the cutHelper keeps its earlier values
                // for them.
                if (pointA > 0) PlayManager.getInstance(this@PlayActivity)?.cutHelper
                    ?.updateCutA(pointA)
                if (pointB > 0) PlayManager.getInstance(this@PlayActivity)?.cutHelper
                    ?.updateCutB(pointB)
            }

        // Shows the speed as the manager's value plus "x", for example 1.5 becomes "1.5x"; this
        // same string is looked up in showListDialog.
        findViewById<TextView>(R.id.play_speed).text =
            PlayManager.getInstance(this@PlayActivity)?.playSpeed.toString() + "x"
        findViewById<ImageView>(R.id.play).isSelected =
            PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
        // Calls the rule callback directly so the mode label and icon match the manager before any
        // rule change arrives.
        onPlayRuleChanged(PlayManager.getInstance(this@PlayActivity)?.rule!!)

        // On a restored session the seekbar and time labels are filled from the manager at once,
        // instead of waiting for the first onProgress.
        if (!isReload) {
            findViewById<CutSeekbar>(R.id.seekbar).max =
                PlayManager.getInstance(this@PlayActivity)?.duration ?: 0
            findViewById<CutSeekbar>(R.id.seekbar).progress =
                PlayManager.getInstance(this@PlayActivity)?.position ?: 0
            findViewById<TextView>(R.id.cur_time).text =
                TimeUtil.millisecondToTime(
                    PlayManager.getInstance(this@PlayActivity)?.position ?: 0
                )
            findViewById<TextView>(R.id.total_time).text =
                TimeUtil.millisecondToTime(
                    PlayManager.getInstance(this@PlayActivity)?.duration ?: 0
                )
            if (PlayManager.getInstance(this@PlayActivity)?.isPlaying == true) findViewById<ImageView>(
                R.id.play
            ).setImageResource(
                R.drawable.icon_audio_play
            )
        }

        // Runs once, 100 ms after setup, on the main thread; on a restored session it redraws the
        // manager's saved cut points and matching icon on the seekbar.
        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!isReload) {
                    if (PlayManager.getInstance(this@PlayActivity)?.cutHelper != null) {
                        // cut status: 0 = no point, 1 = point A set, 2 = points A and B set
                        when (PlayManager.getInstance(this@PlayActivity)?.cutHelper?.cutStatus) {
                            0 -> findViewById<ImageView>(R.id.play_cut).setImageResource(
                                R.drawable.icon_audio_cut
                            )
                            1 -> {
                                findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut_a)
                                findViewById<CutSeekbar>(R.id.seekbar).cutPointA(
                                    PlayManager.getInstance(this@PlayActivity)?.cutHelper?.cutA
                                        ?: 0
                                )
                            }
                            2 -> {
                                findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut_b)
                                findViewById<CutSeekbar>(R.id.seekbar).cutPointA(
                                    PlayManager.getInstance(this@PlayActivity)?.cutHelper?.cutA
                                        ?: 0)
                                findViewById<CutSeekbar>(R.id.seekbar).cutPointB(
                                    PlayManager.getInstance(this@PlayActivity)?.cutHelper?.cutB
                                        ?: 0)
                            }
                        }
                    }
                }
            }
    }

    /**
     * Routes each control to PlayManager; the speed and sleep choices go through showListDialog,
     * and the cut button steps through the helper's states.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_next -> PlayManager.getInstance(this)?.next()
            R.id.play_pre -> PlayManager.getInstance(this)?.previous()
            R.id.play -> PlayManager.getInstance(this)?.dispatch()
            R.id.play_speed -> showListDialog(TYPESPEED)
            // Cycles the mode list loop, then single loop, then random, then back to list loop;
            // then refreshes the label from the new rule.
            R.id.play_mode -> {
                when {
                    PlayManager.getInstance(this)?.rule is Rulers.ListLoopRuler -> {
                        PlayManager.getInstance(this)?.rule = Rulers.RULER_SINGLE_LOOP
                    }
                    PlayManager.getInstance(this)?.rule is Rulers.SingleLoopRuler -> {
                        PlayManager.getInstance(this)?.rule = Rulers.RULER_RANDOM
                    }
                    PlayManager.getInstance(this)?.rule is Rulers.RandomRuler -> {
                        PlayManager.getInstance(this)?.rule = Rulers.RULER_LIST_LOOP
                    }
                }
                parsePlayMode(PlayManager.getInstance(this)?.rule!!)
            }
            // Pauses playback first when playing, then opens the record sheet for the current song
            // and its url.
            R.id.record -> {
                if (PlayManager.getInstance(this)?.isPlaying == true) PlayManager.getInstance(this)
                    ?.pause()
                RecordFragment.newInstance(
                    mAlbum,
                    PlayManager.getInstance(this)?.currentSong!!,
                    PlayManager.getInstance(this)?.currentSong!!.url
                ).show(supportFragmentManager, RecordFragment.TAG)
            }
            // A three-state cycle on the current seekbar position: set A, then set B, then clear.
            R.id.play_cut -> {
                when (PlayManager.getInstance(this)?.cutHelper?.cutStatus) {
                    0 -> {
                        // With status 0, the current position becomes point A on both the seekbar
                        // and the helper.
                        val progress = findViewById<CutSeekbar>(R.id.seekbar).progress
                        findViewById<CutSeekbar>(R.id.seekbar).cutPointA(progress)
                        findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut_a)
                        PlayManager.getInstance(this)?.cutHelper?.cutA = progress
                    }
                    1 -> {
                        // B is only taken while a track is playing or paused, and only after A.
                        // Example: A=5000, progress 12000 makes B=12000 and seeks back to 5000;
                        // progress 3000 changes nothing.
                        if ((PlayManager.getInstance(this)?.isPlaying == true || PlayManager.getInstance(
                                this
                            )?.isPaused == true)
                        ) {
                            val progress =
                                findViewById<CutSeekbar>(R.id.seekbar).progress
                            if (progress > (PlayManager.getInstance(this)?.cutHelper?.cutA ?: 0)) {
                                findViewById<CutSeekbar>(R.id.seekbar)
                                    .cutPointB(progress)
                                findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut_b)
                                PlayManager.getInstance(this)?.cutHelper?.cutB = progress
                                PlayManager.getInstance(this)?.seekTo(
                                    PlayManager.getInstance(this)?.cutHelper?.cutA
                                        ?: 0
                                )
                            }
                        }
                    }
                    // Status 2 clears the marks on the seekbar, the icon and the helper's points
                    // together.
                    2 -> {
                        findViewById<CutSeekbar>(R.id.seekbar).clearAB()
                        findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut)
                        PlayManager.getInstance(this)?.cutHelper?.clearCut()
                    }
                }
            }
            // The sheet is built once; later clicks only refresh the timer label and show it
            // again.
            R.id.more -> {
                if (mMoreDialog == null) {
                    mMoreDialog = BottomSheetDialog(this)
                    mMoreDialog?.setCancelable(true)
                    mMoreDialog?.setCanceledOnTouchOutside(true)
                    val view: View =
                        LayoutInflater.from(this).inflate(R.layout.bottom_music_more, null)
                    view.findViewById<RelativeLayout>(R.id.rl_shutdown)
                        .setOnClickListener { showListDialog(TYPESHUTDOWN) }
                    view.findViewById<RelativeLayout>(R.id.rl_record)
                        .setOnClickListener {
                            RecordListActivity.start(this)
                            mMoreDialog?.dismiss()
                        }
                    view.findViewById<TextView>(R.id.cancel_dialog)
                        .setOnClickListener { mMoreDialog?.dismiss() }

                    mCountDownTv = view.findViewById(R.id.countdown)
                    mShutDownIv = view.findViewById(R.id.shutdown_icon)
                    mMoreDialog?.setContentView(view)
                }
                // With no countdown running, the label is reset to the default text, color and
                // icon, because onCountdown only updates it while the sheet's views exist.
                if (PlayManager.getInstance(this)?.countdownTime!! <= 0) {
                    mCountDownTv?.text = "定时关闭"
                    mCountDownTv?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.text_second
                        )
                    )
                    mShutDownIv?.setImageResource(R.drawable.icon_audio_shutdown_normal)
                }

                mMoreDialog?.show()
            }
        }
    }

    /**
     * Shows icon_audio_play while the manager reports playing, and icon_audio_pause otherwise.
     */
    private fun refreshPlayState() {
        if (findViewById<ImageView>(R.id.play) != null && PlayManager.getInstance(
                this
            )?.isPlaying == true
        ) findViewById<ImageView>(R.id.play).setImageResource(
            R.drawable.icon_audio_play
        ) else {
            findViewById<ImageView>(R.id.play).setImageResource(R.drawable.icon_audio_pause)
        }
    }

    /**
     * Called by the list fragment with the tapped row index; tapping the song that is already
     * current does not restart it.
     */
    override fun onSelect(position: Int) {
        if (mSongLists.isNotEmpty()) {
            val song = mSongLists[position]
            if (song != PlayManager.getInstance(this)?.currentSong) {
                PlayManager.getInstance(this)?.dispatch(mSongLists[position], "switch play")
            }
        }
    }


    /**
     * Builds one single-choice dialog for speed or sleep timer; the selection is kept in
     * yourChoice and applied only when OK is pressed.
     */
    private fun showListDialog(type: Int) {
        Log.d(TAG, "showListDialog = ${type}")
        val title = if (type == TYPESPEED) "播放速度" else "定时关闭"
        // The speed labels are read even for the timer dialog, because the current speed's
        // position among them is needed for preselection.
        val speedList = resources.getStringArray(R.array.speed_types).toList()
        val array =
            if (type == TYPESPEED) resources.getStringArray(R.array.speed_types) else resources.getStringArray(
                R.array.shutdown_types
            )
        val builder = AlertDialog.Builder(this)

        builder.setTitle(title)
        var yourChoice = 0
        if (type == TYPESPEED) {
            // Preselects the row whose text equals the current speed plus "x"; when no label
            // matches, indexOf returns -1 and the dialog checks no row.
            yourChoice = speedList.indexOf("${PlayManager.getInstance(this)?.playSpeed}x")
        }
        builder.setSingleChoiceItems(
            array,
            yourChoice
        ) { _, pos -> yourChoice = pos }
        builder.setPositiveButton(
            R.string.str_ok
        ) { _, _ ->
            if (type == TYPESPEED) {
                // Applies the speed by its list position, then reads the resulting speed back from
                // the manager for the button text.
                PlayManager.getInstance(this)?.changeSpeedByPosition(yourChoice)
                findViewById<TextView>(R.id.play_speed).text =
                    PlayManager.getInstance(this)?.playSpeed.toString() + "x"
            } else {
                // Row 0 stops the timer; rows 1 to 5 start it in milliseconds, for example 10 * 60
                // * 1000 = 600000 ms for row 1.
                when (yourChoice) {
                    0 -> PlayManager.getInstance(this)?.stopCountdown()
                    1 -> PlayManager.getInstance(this)?.startCountdown(10 * 60 * 1000L)
                    2 -> PlayManager.getInstance(this)?.startCountdown(20 * 60 * 1000L)
                    3 -> PlayManager.getInstance(this)?.startCountdown(30 * 60 * 1000L)
                    4 -> PlayManager.getInstance(this)?.startCountdown(60 * 60 * 1000L)
                    5 -> PlayManager.getInstance(this)?.startCountdown(90 * 60 * 1000L)
                }
            }
        }
        builder.show()
    }

    /**
     * Clears the cut marks from the seekbar, the icon and the cutHelper together, so the UI and
     * the manager stay in step.
     */
    fun releaseCutAB() {
        findViewById<CutSeekbar>(R.id.seekbar).clearAB()
        findViewById<ImageView>(R.id.play_cut).setImageResource(R.drawable.icon_audio_cut)
        PlayManager.getInstance(this)?.cutHelper?.clearCut()
    }

    override fun onPlayListPrepared(songs: List<Song>) {

    }

    /**
     * Every state first refreshes the play icon; the listed codes then adjust the rotation
     * animation, the selected state, the list highlight or the cut points, and other codes change
     * nothing more.
     */
    override fun onPlayStateChanged(state: Int, song: Song) {
        Log.d(TAG, "onPlayStateChanged = $state")
        refreshPlayState()
        when (state) {
            -1 -> {
                findViewById<ImageView>(R.id.play).isSelected =
                    PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
                findViewById<CutSeekbar>(R.id.seekbar).progress = 0
                releaseCutAB()
                playerAlbumFrag.stopRotateAnimation()
            }
            // Moves the list highlight to the new current song and drops the old song's cut
            // points.
            1 -> {
                playerListFrag.setPlayingItem(PlayManager.getInstance(this)?.currentSong!!)
                releaseCutAB()
            }
            4 -> {
                playerAlbumFrag.startRotateAnimation()
                findViewById<ImageView>(R.id.play).isSelected =
                    PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
            }
            5 -> {
                playerAlbumFrag.pauseRotateAnimation()
                findViewById<ImageView>(R.id.play).isSelected =
                    PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
            }
            6 -> {
                findViewById<ImageView>(R.id.play).isSelected =
                    PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
            }
            7 -> {
                releaseCutAB()
            }
            // Same reset as state -1: progress 0, cut points cleared, rotation stopped.
            8 -> {
                findViewById<ImageView>(R.id.play).isSelected =
                    PlayManager.getInstance(this@PlayActivity)?.isPlaying ?: false
                findViewById<CutSeekbar>(R.id.seekbar).progress = 0
                releaseCutAB()
                playerAlbumFrag.stopRotateAnimation()
            }
        }
    }

    /**
     * The manager reports rule changes here; the same label update also runs after a local mode
     * click.
     */
    override fun onPlayRuleChanged(rule: Rule) {
        parsePlayMode(rule)
    }

    /**
     * Maps each known rule to a fixed label and a top drawable on the mode button; any other rule
     * leaves the button unchanged.
     */
    private fun parsePlayMode(rule: Rule) {
        when (rule) {
            Rulers.RULER_RANDOM -> {
                findViewById<TextView>(R.id.play_mode).text = "随机播放"
                findViewById<TextView>(R.id.play_mode).setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(this, R.drawable.icon_audio_mode_random), null, null
                )
            }
            Rulers.RULER_SINGLE_LOOP -> {
                findViewById<TextView>(R.id.play_mode).text = "单曲循环"
                findViewById<TextView>(R.id.play_mode).setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(this, R.drawable.icon_audio_mode_single), null, null
                )
            }
            Rulers.RULER_LIST_LOOP -> {
                findViewById<TextView>(R.id.play_mode).text = "顺序播放"
                findViewById<TextView>(R.id.play_mode).setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(this, R.drawable.icon_audio_mode_loop), null, null
                )
            }
        }

    }

    /**
     * Shows the remaining time while it is positive and restores the default label and icon at
     * zero; before the sheet is first built, the safe calls make this do nothing.
     */
    override fun onCountdown(millisecond: Long) {
        if (millisecond > 0) {
            mCountDownTv?.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
            mShutDownIv?.setImageResource(R.drawable.icon_audio_shutdown_active)
            mCountDownTv?.text = TimeUtil.millisecondToTime(millisecond.toInt())
        } else {
            mCountDownTv?.text = "定时关闭"
            mCountDownTv?.setTextColor(ContextCompat.getColor(this, R.color.text_second))
            mShutDownIv?.setImageResource(R.drawable.icon_audio_shutdown_normal)
        }
    }

    override fun onShutdown() {
    }

    /**
     * Skipped while dragging; the max and total-time label change only when the duration differs,
     * for example when a new track reports another length.
     */
    override fun onProgress(progress: Int, duration: Int) {
        if (isSeeking) return

        if (findViewById<CutSeekbar>(R.id.seekbar).max != duration) {
            findViewById<CutSeekbar>(R.id.seekbar).max = duration
            findViewById<TextView>(R.id.total_time).text = TimeUtil.millisecondToTime(duration)
        }

        findViewById<TextView>(R.id.cur_time).text =
            TimeUtil.millisecondToTime(progress)
        findViewById<CutSeekbar>(R.id.seekbar).progress = progress
    }

    /**
     * Draws the layout full screen with a transparent status bar.
     */
    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    /**
     * The callbacks are unregistered before teardown so that PlayManager stops calling into this
     * destroyed activity.
     */
    override fun onDestroy() {
        findViewById<CutSeekbar>(R.id.seekbar).releaseCutAB()
        PlayManager.getInstance(this)?.unregisterCallback(this)
        PlayManager.getInstance(this)?.unregisterProgressCallback(this)
        super.onDestroy()
    }

}
