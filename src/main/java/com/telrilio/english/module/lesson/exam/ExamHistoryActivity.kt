/*
 * Shows a paged list of past exam results with pull-to-refresh, and opens a result summary in a
 * web view when a row is tapped. onCreate wires the adapter, the click handler, the load-more
 * listener and the refresh listener, then asks the list for its first page. Page loads started by
 * the list's load-more listener end in getExamList. Its subscriber hands the rows or the error
 * back to the list and clears the refresh spinner when loading finishes.
 */
package com.telrilio.english.module.lesson.exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.bean.WrapExamResultInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_my_course.*

class ExamHistoryActivity : BaseActivity() {

    // The click listener reads rows back by position from this same adapter instance.
    private val historyAdapter = ExamHistoryAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_my_course)
        setCenterTitle("评测记录")
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(historyAdapter)
        historyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View, position: Int) {
                // getItem can return null, so the summary opens only for a row that exists.
                val item = historyAdapter.getItem(position)
                item?.let {
                    WebViewActivity.startTestSummary(this@ExamHistoryActivity, item.testResultInfo.id, LevelTestParam(0, false), true)
                }
            }

        })
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                // The page number is not used, because getExamList takes no page argument and each
                // load-more call makes the same LessonModel request.
                getExamList()
            }

        })
        // Starts the first load as soon as the views are wired.
        recyclerView.getFirstPage()
        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                recyclerView.getFirstPage(false)
            }

        })
    }

    fun getExamList() {
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so
        // callbacks do not reach a destroyed activity's views. io_main runs the request off the
        // main thread and delivers the result on it.
        LessonModel.getExamList()
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseSubscriber<ListEntity<WrapExamResultInfo>>() {
                override fun onSuccess(result: ListEntity<WrapExamResultInfo>) {
                    // The string passed with the rows says that no assessment has been taken yet.
                    recyclerView.handleSuccess(result.lists, "你还没有测评过")
                }

                override fun onError(throwable: Throwable) {
                    // Calling super keeps BaseSubscriber's own error handling before the list
                    // switches to its error state.
                    super.onError(throwable)
                    recyclerView.handleError()
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Resets the pull-to-refresh spinner whichever listener started the load.
                    swipeLayout.isRefreshing = false
                }
            })
    }


    companion object {
        /**
         * The screen loads its own data, so the intent carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ExamHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
}
