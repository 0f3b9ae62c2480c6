/*
 * Shows the current user's locally cached recordings in a list, where each one can be played and
 * several can be picked and deleted. An edit toggle in the toolbar menu turns on checkboxes in the
 * adapter and raises a bottom popup with select-all and delete buttons; turning it off clears
 * every selection and destroys the popup. Selection lives in each Record's isChecked flag, and
 * playback state lives in the adapter's playingId, which is -1 when nothing is playing. Deleting
 * removes the file, the list entry and the cache entry, and stops the shared Player first if the
 * deleted item is the one playing.
 */
package com.telrilio.english.music

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.widget.CustomPopWindow
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.widget.LoadMoreRecycler
import kotlinx.android.synthetic.main.activity_my_record.*

class RecordListActivity : BaseActivity() {

    // Backing list handed to the adapter; playback and select-all read positions and items from it
    // directly.
    var mRecordDatas: MutableList<Record> = ArrayList()
    lateinit var mRecordAdapter: RecordAdapter
    // Both views exist only while the bottom popup exists and are nulled when it is hidden, so
    // every use goes through a safe call.
    var chooseAll: TextView? = null
    var chooseDelete: TextView? = null
    // Mirrors whether every item is checked; it decides what the select-all button does next and
    // is reset to false whenever edit mode ends.
    var isSelectAll: Boolean = false
    var mBottomPop: CustomPopWindow? = null
    // Edit mode; it is copied into mRecordAdapter.isEdit each time it changes so the rows show or
    // hide their checkboxes.
    var mIsEdit: Boolean = false

    var mAudioManager: AudioManager? = null

    // Assigned in onCreate before any listener that uses it can fire.
    lateinit var mDeleteMenu: MenuItem

    // Shared by the popup's select-all and delete buttons and told apart by view id.
    var onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.choose_all -> {
                // Toggles the flag first, so the label and the action show the new state: from
                // false it checks every item and offers to cancel.
                isSelectAll = !isSelectAll
                if (isSelectAll) {
                    chooseAll?.text = "取消全选"
                    selectAllItems()
                } else {
                    chooseAll?.text = "全选"
                    unSelectAllItems()
                }
                updateDeleteNum()

            }

            // Asks for confirmation, then deletes all checked items and leaves edit mode
            // completely.
            R.id.choose_delete -> {
                AlertDialog.Builder(this@RecordListActivity)
                    .setMessage("确认删除吗")
                    .setNegativeButton("取消"){di, _ -> di.dismiss()}
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            // filter returns a new list, so removing items from mRecordDatas
                            // inside the loop does not disturb this iteration.
                            val deleteItems = getSelectedItems()
                            for (item in deleteItems) {
                                // Stops the player before deleting the file it may be reading, and
                                // clears the playing marker.
                                if (item.id == mRecordAdapter.playingId) {
                                    Player.getInstance().releasePlayer()
                                    mRecordAdapter.playingId = -1
                                }
                                val isDeleteSuc = FileUtils.deleteFile(item.path)
                                Log.d(TAG, "isDeleteSuc = $isDeleteSuc")
                                mRecordDatas.remove(item)
                                mRecordAdapter.removeItem(item)
                                //删除本地缓存
                                CacheManager.deleteRecordFile(item)
                            }
                            // Restores the menu to its non-edit look, the same as toggling edit
                            // mode off from the toolbar.
                            mDeleteMenu.setIcon(R.drawable.ic_delete)
                            mDeleteMenu.setTitle("删除")
                            unSelectAllItems()
                            updateDeleteNum()
                            isSelectAll = false
                            mIsEdit = false
                            mRecordAdapter.isEdit = mIsEdit
                            showBottomView(mIsEdit)
                            mRecordAdapter.notifyDataChanged()
                            //设置menu的可见性
                            mDeleteMenu.setVisible(mRecordDatas.size > 0)
                        }
                    })
                    .show()
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout brings in the toolbar and recyclerView that the steps below use.
        setContentViewWithCenterToolbar(R.layout.activity_my_record)
        toolbar.inflateMenu(R.menu.menu_record)
        mDeleteMenu = toolbar.menu.findItem(R.id.delete)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The only menu item is the delete/cancel toggle, so any click flips edit mode
                // without checking which item was pressed.
                mIsEdit = !mIsEdit
                mRecordAdapter.isEdit = mIsEdit
                if (mIsEdit) {
                    item.setIcon(null)
                    item.setTitle("取消")
                } else {
                    item.setIcon(R.drawable.ic_delete)
                    item.setTitle("删除")
                    //清空选中项
                    unSelectAllItems()
                    updateDeleteNum()
                    isSelectAll = false
                }
                showBottomView(mIsEdit)
                mRecordAdapter.notifyDataSetChanged()
                // Returns false, leaving the click marked as not consumed.
                return false
            }
        })
        setCenterTitle("我的录音")

        // Paging is off, so the single getFirstPage call below loads all records at once.
        recyclerView.setCanLoadMore(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mRecordAdapter = RecordAdapter(mRecordDatas);
        recyclerView.adapter = mRecordAdapter
        mRecordAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup, view: View, i: Int): Boolean {
                when (view.id) {
                    // After each checkbox toggle the select-all label is synced: checking the last
                    // unchecked item of three makes the count 3 equal the size 3, so it switches
                    // to cancel.
                    R.id.check -> {
                        //选中
                        switchSelectedState(i)
                        if (isAllSelected()) {
                            isSelectAll = true
                            chooseAll?.text = "取消全选"
                        } else {
                            isSelectAll = false
                            chooseAll?.text = "全选"
                        }
                        updateDeleteNum()


                    }
                    R.id.playerbtn -> {
                        //播放
                        if (requestAudioFocus()) {
                            val curRecord = mRecordDatas[i]
                            Log.d(TAG, "position = $i ; curId = ${curRecord.id}")
                            mRecordAdapter.playingId = curRecord.id
                            mRecordAdapter.notifyItemChanged(i)
                            Player.getInstance().play(Audio.fromFile(curRecord.path))
                            // The callback captures this record and looks up its position again
                            // when it fires, because deletions may have shifted it; if the record
                            // is gone, indexOf gives -1 and no row is refreshed.
                            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                                override fun onPlayStart(index: Int, audio: Audio?) {
                                    val pos = mRecordAdapter.data.indexOf(curRecord)
                                    if (pos >= 0) mRecordAdapter.notifyItemChanged(pos)
                                }

                                override fun onPlayEnd(index: Int, audio: Audio?) {
                                    // Clears the marker before the refresh so the row redraws as
                                    // stopped.
                                    mRecordAdapter.playingId = -1
                                    val pos = mRecordAdapter.data.indexOf(curRecord)
                                    if (pos >= 0) mRecordAdapter.notifyItemChanged(pos)
                                }
                            })

                        }
                    }
                }
                return false
            }
        })
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                //加载当前用户本地缓存的录音并展示
                val listTemp = CacheManager.getRecordFileCache().filter {
                    it.user_id == UserManager.getUserId(this@RecordListActivity)
                }
                // Newest first: ids 3, 7 and 5 are shown as 7, 5, 3.
                mRecordDatas.addAll(listTemp.sortedByDescending {
                    it.id
                })

                //设置menu的可见性
                mDeleteMenu.setVisible(mRecordDatas.size > 0)
                // The text is what the list shows when the user has no recordings.
                recyclerView.handleSuccess(listTemp.sortedByDescending {
                    it.id
                }, "你还没有录音")
            }

        })

        //触发首次加载
        recyclerView.getFirstPage()

        // Fetched after the first load is started, but before any play click can reach
        // requestAudioFocus.
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player and gives up focus so playback does not outlive the screen.
        Player.getInstance().releasePlayer()
        mAudioManager?.abandonAudioFocus(mAudioFocusListener)
    }

    // Asks for lasting music-stream focus and reports only a granted result as true.
    fun requestAudioFocus(): Boolean {
        return mAudioManager?.requestAudioFocus(
            mAudioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // Only permanent loss does anything beyond logging: the focus is given up, and playback is
    // left as it is.
    var mAudioFocusListener: AudioManager.OnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> Log.d(TAG, "AudioFocus: received AUDIOFOCUS_GAIN")

                AudioManager.AUDIOFOCUS_LOSS -> {
                    Log.d(TAG, "AudioFocus: received AUDIOFOCUS_LOSS")
                    mAudioManager?.abandonAudioFocus(this)
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> Log.d(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT")

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> Log.d(
                    TAG,
                    "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
                )

                else -> Log.d(TAG, "Unknown audio focus change code")
            }
        }
    }

    fun showBottomView(isShow: Boolean) {
        // The popup and its two buttons are built lazily, on the first show after each hide.
        if (mBottomPop == null) {
            //初始化
            val contentView = LayoutInflater.from(this).inflate(R.layout.popup_record_bottom, null)
            //处理popWindow 显示内容
            chooseAll = contentView.findViewById<TextView>(R.id.choose_all)
            chooseDelete = contentView.findViewById<TextView>(R.id.choose_delete)

            chooseAll?.setOnClickListener(onClickListener)
            chooseDelete?.setOnClickListener(onClickListener)

            mBottomPop = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)//显示大小
                .setAnimationStyle(R.style.BottomPopupAnimation)
                .setFocusable(false)//是否获取焦点
                .setOutsideTouchable(false)//是否PopupWindow 以外触摸dissmiss
                .create()
        }
        // The popup is anchored at the bottom of this window's decor view with no offset.
        if (isShow) {
            if (mBottomPop != null)
                mBottomPop?.showAtLocation(
                    this@RecordListActivity.getWindow().getDecorView(),
                    false,
                    Gravity.BOTTOM,
                    0,
                    0
                )//显示PopWindow
        } else {
            // Dropping the popup means the next show starts from a fresh layout with default
            // labels, which matches isSelectAll being reset to false on every exit from edit mode.
            mBottomPop?.dismiss()
            mBottomPop = null
            chooseAll = null
            chooseDelete = null
        }
    }

    // With 2 checked the button reads with a count of 2, turns red and is enabled; with 0 it is
    // greyed and disabled. When the popup is hidden, these calls do nothing.
    fun updateDeleteNum() {
        Log.d(TAG, "updateDeleteNum  getSelectedItemCount() = ${getSelectedItemCount()}")
        if (getSelectedItemCount() > 0) {
            chooseDelete?.setTextColor(Color.RED)
            chooseDelete?.setText("删除(${getSelectedItemCount()})")
            chooseDelete?.isEnabled = true
        } else {
            chooseDelete?.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
            chooseDelete?.setText("删除")
            chooseDelete?.isEnabled = false
        }
    }

    /**
     * 改变数据状态
     */
    fun switchSelectedState(position: Int) {
        // Flips the flag on the data item and redraws only that row.
        val record = mRecordAdapter.data[position]
        record.isChecked = !mRecordAdapter.data[position].isChecked
        mRecordAdapter.notifyItemChanged(position)
    }

    /**
     * 取消全选
     */
    fun unSelectAllItems() {
        // Clears every flag and then refreshes the whole list, since any row may change.
        for (activity in mRecordDatas) {
            activity.isChecked = false
        }
        mRecordAdapter.notifyDataChanged()
    }

    /**
     * 全选
     */
    fun selectAllItems() {
        for (item in mRecordDatas) {
            item.isChecked = true
        }
        mRecordAdapter.notifyDataChanged()
    }

    /**
     * 计算选中多少项
     */
    fun getSelectedItemCount(): Int = mRecordAdapter.data.count { it.isChecked }

    /**
     * 获取选中的项
     */
    fun getSelectedItems(): List<Record> = mRecordAdapter.data.filter { it.isChecked }

    /**
     是否全部选中
     **/
    fun isAllSelected(): Boolean {
        // An empty list counts as all selected, because 0 equals 0.
        return getSelectedItemCount() == mRecordDatas.size
    }

    companion object {
        /**
         * The launcher passes no extras; the screen loads everything itself.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RecordListActivity::class.java))
        }
    }

}
