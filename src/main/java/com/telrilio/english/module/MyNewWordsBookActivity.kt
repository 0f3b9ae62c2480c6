/*
 * Shows a paged, pull-to-refresh list screen. The recycler view asks for pages through its
 * load-more listener, and each request goes to the study API. The response callbacks stop the
 * swipe spinner and pass the outcome back to the recycler. The recycler and swipe layout are
 * looked up by id at each use rather than kept in fields. The load-more listener is attached
 * before getFirstPage is called, so any load that getFirstPage asks for reaches getData.
 */
package com.telrilio.english.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.question.sound.bean.BaseResultModel
import com.telrilio.english.module.study.CourseEntity
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

class MyNewWordsBookActivity : BaseActivity() {

    /**
     * A single adapter is created with the activity and attached to the recycler in onCreate; it
     * is kept as a field so the item child click listener can also be set on it.
     */
    private val newWordsAdapter = NewWordsBookAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentViewWithCenterToolbar(R.layout.activity_newwords_book)
        setCenterTitle("我的生词本")
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setCanLoadMore(true)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).adapter = newWordsAdapter
        findViewById<LoadMoreRecycler>(R.id.recyclerView).addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), 0))
        newWordsAdapter.setOnItemChildClickListener { adapter, view, position ->
            ToastUtils.showShort("删除了")
            false
        }
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setLoadMoreListener(object : LoadMoreListener{
            // The page number comes from the recycler and is passed unchanged to the API request.
            override fun onLoadMore(pager: Int) {
                getData(pager)
            }

        })
        findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()
        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipeLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-to-refresh restarts paging from the first page, passing false where the
                // initial call above passes nothing.
                findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
            }

        })
    }

    companion object {
        /**
         * Opens this screen with an explicit intent and no extras, so what it lists depends only
         * on the API responses.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyNewWordsBookActivity::class.java))
        }
    }

    /**
     * Fetches one page on an IO thread and delivers the result on the main thread; binding to
     * DESTROY disposes the stream when the activity is destroyed, so no callback touches a
     * destroyed view.
     */
    private fun getData(page: Int) {
        StudyModel.getStudyApi().getMyCourseList(page)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<CourseEntity>>() {
                    override fun onSuccess(t: ListEntity<CourseEntity>?) {
                        // The spinner is stopped on both success and error, so a refresh never
                        // stays spinning.
                        findViewById<SwipeLayout>(R.id.swipeLayout).setRefreshing(false)
                        // The loaded result is not used; fixed placeholder entries are shown instead
                        findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess<BaseResultModel>(listOf(
                                BaseResultModel("1",0.toDouble(),null,0.toDouble(),0.toDouble(),30,null),
                                BaseResultModel("2",0.toDouble(),null,0.toDouble(),0.toDouble(),30,null),
                                BaseResultModel("3",0.toDouble(),null,0.toDouble(),0.toDouble(),30,null),
                                BaseResultModel("4",0.toDouble(),null,0.toDouble(),0.toDouble(),30,null)
                        ), "你还没有课程")
                    }

                    override fun onError(e: Throwable) {
                        findViewById<SwipeLayout>(R.id.swipeLayout).setRefreshing(false)
                        super.onError(e)
                        // The recycler learns of the failure only after the base subscriber has
                        // handled the error.
                        findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                    }
                })
    }

}
