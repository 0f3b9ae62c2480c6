/*
 * Shows one tab of a wordbook's words as a paged list with pull-to-refresh. onViewCreated reads
 * back the arguments that newInstance wrote to pick the tab and the wordbook. The recycler's
 * load-more listener calls getWordList, which passes results or errors back to the recycler and
 * stops the refresh spinner. Tapping a row's mask toggles its meaning and, when the meaning is
 * revealed, plays the word's audio through the SimplePlayer instance, which is released when the
 * view is destroyed.
 */
package com.telrilio.english.module.word

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.WordEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.player.Audio
import com.telrilio.english.player.SimplePlayer
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_wordlist.*

import kotlin.jvm.JvmStatic

/**
 * 单词列表
 */
class WordListFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before any load starts; getWordList reads it for every request.
     */
    private lateinit var wordTab: WordTab


    companion object {
        @JvmStatic
        fun newInstance(wordTab: WordTab, wordbookInfo: WordbookInfo?): WordListFragment {
            val fragment = WordListFragment()
            val bundle = Bundle()
            // These keys must match the ones read in onViewCreated. The tab is stored by its id
            // and rebuilt there with WordTab.parse.
            bundle.putInt("word_tab", wordTab.id)
            bundle.putParcelable("WORDBOOK", wordbookInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wordlist
    }

    private lateinit var wordListAdapter: WordListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wordTab = WordTab.parse(arguments?.getInt("word_tab"))
        val wordbookInfo = arguments?.getParcelable<WordbookInfo?>("WORDBOOK")

        wordListAdapter = WordListAdapter()
        loadMoreRecycler.setCanLoadMore(true)
        loadMoreRecycler.addItemDecoration(DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
        loadMoreRecycler.layoutManager = LinearLayoutManager(getContext())


        loadMoreRecycler.adapter = wordListAdapter
        loadMoreRecycler.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                // With a null wordbook no request is made, so the list stays empty and the
                // recycler gets no success or error callback.
                wordbookInfo?.let {
                    getWordList(it, page)
                }
            }
        })

        wordListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int): Boolean {
                val wordEntity = wordListAdapter.getItem(position)
                // A null item makes the listener return false, so the click is reported as not
                // handled.
                if (wordEntity != null) {
                    when (childView.id) {
                        R.id.mask_word_meaning -> {
                            //点击展示单词释义 播放音频
                            wordEntity.showWordMeaning = !wordEntity.showWordMeaning
                            wordListAdapter.updateItem(position, wordEntity)
                            wordListAdapter.notifyDataChanged()

                            val player = SimplePlayer.getInstance(getContext())
                            // Reset runs on every mask tap, so hiding a meaning also stops any
                            // audio that is still playing.
                            player.reset()

                            val url = wordEntity.wordsInfo?.audio_url
                            // Audio starts only when this tap revealed the meaning and the word
                            // has a non-empty audio_url.
                            if (wordEntity.showWordMeaning && !url.isNullOrEmpty()) {
                                //播放声音
                                val data = Audio.fromFile(url)
                                player.setDataSource(data)
                                player.prepareDataSource(true)
                            }

                        }
                        R.id.btn_watch_detail -> {
                            //跳转到单词详情页
                            WordDetailActivity.startWordDetail(getContext(), wordEntity.wordsInfo)
                        }
                    }
                    return true
                }
                return false
            }
        })

        loadMoreRecycler.getFirstPage()

        swipeLayout.setOnRefreshListener { loadMoreRecycler.getFirstPage(false) }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released together with the view, the same lifetime the request
        // subscription below is bound to.
        SimplePlayer.getInstance(getContext()).release()
    }

    private fun getWordList(wordbookInfo: WordbookInfo, page: Int) {
        // bindUntilEvent(DESTROY_VIEW) ends the subscription when the view is destroyed, so these
        // callbacks never touch the synthetic view references after that.
        WordModel.getWordList(wordbookInfo, wordTab, page)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ListEntity<WordEntity>>() {
                    override fun onSuccess(t: ListEntity<WordEntity>?) {
                        // A null response passes a null list to the recycler.
                        loadMoreRecycler.handleSuccess(t?.lists)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loadMoreRecycler.handleError()
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()

                        // Clears the spinner both for pull-to-refresh and for ordinary page loads.
                        swipeLayout.isRefreshing = false
                    }
                })
    }

}
