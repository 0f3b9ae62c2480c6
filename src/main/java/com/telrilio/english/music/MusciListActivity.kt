/*
 * Shows the units of one repeater menu as a paged list and reacts to playback and download events.
 * The menu arrives as a Parcelable extra under "data". Its id drives each page request and its
 * name titles the toolbar. getData loads each page and marks every unit as downloaded or not
 * before handing the list to the recycler view. Tapping a row opens playback, and tapping a child
 * view starts a download. Download progress events posted on EventBus replace the matching row,
 * and PlayManager callbacks drive the spinning disk.
 */
package com.telrilio.english.music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.event.DownloadProgressEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.repeater.RepeaterDownloadService
import com.telrilio.english.module.repeater.RepeaterModel
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import com.telrilio.english.module.repeater.bean.RepeaterUnitList
import com.telrilio.english.module.repeater.checkCourseExists
import com.telrilio.english.utils.AlbumRotateAnimation
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_repeater_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 描述 : 专辑列表界面
 */
class MusciListActivity : BaseActivity() , SimplePlayerCallBack {

    /**
     * Assigned in onCreate from the intent extra; getData reads its id, so it must be set before
     * the first page is requested.
     */
    lateinit var mMenuInfo: RepeaterMenuEntity
    lateinit var mRotateAnimation: AlbumRotateAnimation
    private val mMusicAdapter = MusicAdapter()

    companion object {
        // The extra key "data" must match the key onCreate reads back.
        fun start(context: Context, menuInfo: RepeaterMenuEntity) {
            val starter = Intent(context, MusciListActivity::class.java).apply {
                putExtra("data", menuInfo)
            }
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Balanced by unregisterCallback in onDestroy.
        PlayManager.getInstance(this).registerCallback(this)
        mMenuInfo = intent.getParcelableExtra("data")
        setContentView(R.layout.activity_repeater_list)
        val ivDisk = findViewById<ImageView>(R.id.iv_disk)
        mRotateAnimation = AlbumRotateAnimation(ivDisk)
        // Starts the spin at once if playback is already running when the screen opens.
        if (PlayManager.getInstance(this).isPlaying) {
            mRotateAnimation.start()
        }
        EventBus.getDefault().register(this)
        repeater_toolbar.setNavigationIcon(R.drawable.ic_back)
        repeater_toolbar.setNavigationOnClickListener { onBackPressed() }
        repeater_title.text = mMenuInfo.name
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Returns false only when getItem gives no item at that position; a unit with no songs
        // shows a toast instead of starting a download.
        mMusicAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mMusicAdapter.getItem(position)
            item?.let {
                if (it.songList.isNullOrEmpty()) {
                    ToastUtil.toast(this@MusciListActivity, "该课程没有音频")
                    return@setOnItemChildClickListener true
                }
                RepeaterDownloadService.start(this@MusciListActivity, it)
                true
            } ?: false
        }

        recyclerView.adapter = mMusicAdapter
        recyclerView.setCanLoadMore(true)
        mMusicAdapter.setOnItemClickListener { _, _, position ->
            val item = mMusicAdapter.getItem(position)
            item?.let {
                if (it.songList.isNullOrEmpty()) {
                    ToastUtil.toast(this@MusciListActivity, "该课程没有音频")
                    return@let
                }
                PlayActivity.start(this@MusciListActivity, it)
            }
        }
        // Every load-more request passes its page number straight to getData.
        recyclerView.setLoadMoreListener {
            getData(it)
        }
        recyclerView.getFirstPage()
        swipeLayout.setOnRefreshListener {
            recyclerView.getFirstPage(false)
        }
        iv_disk.setOnClickListener {
            PlayActivity.start(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only ever shows the disk; nothing here hides it again when no song is set.
        if (PlayManager.getInstance(this).currentSong != null){
            iv_disk.visibility = View.VISIBLE
        }
    }

    private fun getData(page: Int) {
        RepeaterModel.repeaterApi.getRepeaterUnitList(mMenuInfo.id, page)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<RepeaterUnitList>() {
                    override fun onSuccess(repeaterMenuList: RepeaterUnitList?) {
                        val list = repeaterMenuList?.lists
                        // A null or empty page skips the marking but still reaches handleSuccess
                        // along with the empty-list message.
                        if (!list.isNullOrEmpty()) {
                            list.forEach {
                                // 2：已下载，0：未下载
                                val download = if (checkCourseExists(it)) 2 else 0
                                // Progress starts at 0 on every load, and the status comes from
                                // checkCourseExists for that unit.
                                it.downloadInfo = DownloadInfo(0, download)
                            }
                        }
                        recyclerView.handleSuccess(list, "你还没有课程")
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        // Ends the pull-to-refresh spinner that swipeLayout started.
                        swipeLayout.isRefreshing = false
                    }
                })
    }

    @Subscribe
    fun onReceivedDownloadEvent(downloadProgressEvent: DownloadProgressEvent) {
        val data = mMusicAdapter.data
        val album = downloadProgressEvent.album
        // Matching relies on Album equality, so the event's album must equal a listed one for
        // contains and indexOf to find its row. Otherwise the event is ignored.
        if (!data.isNullOrEmpty() && data.contains(album)) {
            val index = data.indexOf(album)
            mMusicAdapter.updateItem(index, album)
            mMusicAdapter.notifyDataChanged()
        }
    }

    override fun onDestroy() {
        PlayManager.getInstance(this).unregisterCallback(this)
        super.onDestroy()
    }

    override fun onPlayStateChanged(state: Int, song: Song) {
        super.onPlayStateChanged(state, song)
        // 根据播放状态控制唱片旋转
        when (state) {
            4 -> {
                mRotateAnimation.start()
            }
            5 -> {
                mRotateAnimation.pause()
            }
            8 -> {
                mRotateAnimation.stop()
            }
            -1 -> {
                mRotateAnimation.stop()
            }
        }
    }
}
