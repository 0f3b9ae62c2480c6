/*
 * Shows the user's saved words as a paged, pull-to-refresh list, where pages come from
 * ListenModel.vocabularyList through getData. Row child clicks either remove a word or play its
 * audio, and a row tap opens the word detail screen. A remove ends the server call in
 * removeNewWord and drops the row locally at once, without waiting for the server reply.
 * ModifyVocabularyStatusEvent posts over EventBus keep the list in step with adds and removes made
 * on other screens. mLastPlayPosition links the play handler to onDestroy, which releases
 * SimplePlayer only if some row was played.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.event.ModifyVocabularyStatusEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.NewWordsBookAdapter
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.module.listening.model.ListenModel
import com.telrilio.english.module.word.WordDetailActivity
import com.telrilio.english.music.PlayManager
import com.telrilio.english.player.Audio
import com.telrilio.english.player.SimplePlayer
import com.telrilio.english.widget.AnimationNewImageView
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_newwords_book.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyNewWordsBookActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyNewWordsBookActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mNewWordsAdapter = NewWordsBookAdapter()
    /**
     * Holds -1 until the first row plays audio, and then the position of the row played last.
     */
    var mLastPlayPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewWithCenterToolbar(R.layout.activity_newwords_book)
        setCenterTitle("我的生词本")

        PlayManager.getInstance(this).pause(true)
        // Registering here lets onReceiveEvent get ModifyVocabularyStatusEvent posts while this
        // screen exists.
        EventBus.getDefault().register(this)

        recyclerView.setCanLoadMore(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mNewWordsAdapter
        recyclerView.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), 0))

        mNewWordsAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, view: View, position: Int): Boolean {
                // A null item makes the click do nothing, because every branch below is guarded by
                // the null check.
                val item = mNewWordsAdapter.getItem(position) as VocabularyEntity?
                if (item != null) {
                    when (view.id) {
                        R.id.btn_remove -> {
                            // Uses the notebook entry's course_words_id, or -1 if that info is
                            // missing, and the local row is removed whatever the server later
                            // answers.
                            removeNewWord(item.vocabularyNotebookInfo?.course_words_id ?: -1)
                            mNewWordsAdapter.removeItem(item)
                            mNewWordsAdapter.notifyItemRemoved(position)
                            // Rows after the removed one shift up one slot, so they are rebound to
                            // get fresh positions. For example, removing position 2 of 5 leaves 4
                            // rows and rebinds positions 2 and 3 (count 4 - 2 = 2). If the last
                            // row was removed, position equals the new size and nothing follows
                            // it.
                            if (position != mNewWordsAdapter.data.size) {//刷新位置后面的item
                                mNewWordsAdapter.notifyItemRangeChanged(position, mNewWordsAdapter.data.size - position)
                            }
                            // Removing the final word switches the list to its empty state with
                            // the same text getData passes for an empty first page.
                            if (mNewWordsAdapter.data.size==0){
                                mNewWordsAdapter.showContentEmpty("你还没有添加生单词")
                            }
                        }
                        R.id.iv_play -> {
                            // Rebinds the row that played before, so its view is redrawn before
                            // this row becomes the current one.
                            mNewWordsAdapter.notifyItemChanged(mLastPlayPosition)

                            mLastPlayPosition = position
                            val imageView = view as AnimationNewImageView
                            // Reads the URL by position from data; an item without courseWordsInfo
                            // gets an empty string instead.
                            imageView.play(Audio.fromFile((mNewWordsAdapter.data[position]).courseWordsInfo?.audio_url
                                    ?: ""))
                        }
                    }
                }
                return false
            }
        })

        mNewWordsAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, view: View, position: Int) {
                // Opens the detail screen only when the adapter returns an item for the tapped
                // position.
                mNewWordsAdapter.getItem(position)?.apply {
                    WordDetailActivity.startVocabularyDetail(this@MyNewWordsBookActivity, this)
                }
            }

        })

        // The paging list asks for each page through this callback, and getData loads it.
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                getData(page)
            }
        })
        recyclerView.getFirstPage()

        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh restarts from the first page, and getData's onLoadFinish later
                // stops the spinner.
                recyclerView.getFirstPage(false)
            }
        })

        // Sets the removal animation to 300 ms for the notifyItemRemoved call in the remove
        // handler.
        recyclerView.itemAnimator=DefaultItemAnimator().apply {
            removeDuration=300
        }
    }

    private fun getData(page: Int) {
        // The request runs through RxSchedulerHelper.io_main and is bound to DESTROY, so its
        // callbacks stop after the activity is destroyed.
        ListenModel.vocabularyList(page).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<VocabularyEntity>>() {
                    override fun onSuccess(v: ListEntity<VocabularyEntity>?) {
                        // A null response passes null lists, and the empty text is used when there
                        // are no words.
                        recyclerView.handleSuccess(v?.lists, "你还没有添加生单词")
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        recyclerView.handleError()
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        // Stops the pull-to-refresh spinner whenever BaseSubscriber reports that a
                        // load has finished.
                        swipeLayout.isRefreshing = false
                    }

                })
    }

    fun removeNewWord(wordId: Long) {
        // Passes the id and 2 to vocabularyAdd and ignores the result; unlike getData, no
        // scheduler transformer is applied here.
        ListenModel.vocabularyAdd(wordId, 2)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(v: Any) {
                    }
                })
    }

    /**
     * Keeps the list in step with word changes made elsewhere: a remove event drops the first row
     * whose courseWordsInfo id matches, and an add event inserts the sent entity.
     */
    @Subscribe
    fun onReceiveEvent(event: ModifyVocabularyStatusEvent) {
        val wordId = event.wordId
        val data = mNewWordsAdapter.data
        if (!event.isAdd) {
            // Matches on courseWordsInfo?.id, not on the notebook course_words_id used by the
            // remove button, and only the first match is removed.
            val item = data.find { it.courseWordsInfo?.id == wordId }
            if (item != null) {
                val index = data.indexOf(item)
                mNewWordsAdapter.removeItem(index)
                mNewWordsAdapter.notifyDataChanged()
            }
        } else {
            val vocabularyEntity = event.vocabularyEntity
            mNewWordsAdapter.addItem(vocabularyEntity)
            mNewWordsAdapter.notifyDataChanged()
            // Scrolls to the top after an add, so the change is in view.
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only if a row was played, since mLastPlayPosition stays -1
        // otherwise.
        if (mLastPlayPosition != -1) {
            SimplePlayer.getInstance(this).release()
        }
    }

}
