/*
 * Shows the signed-in user's courses as a paged list and opens the study menu for a tapped course.
 * The recycler view asks for each page through its load-more listener; getData fetches that page
 * and reports the result back with handleSuccess or handleError. Pull-to-refresh and any posted
 * PayEvent both restart loading from the first page. The activity registers with EventBus in
 * onCreate so it can receive PayEvent.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_my_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 我的课程页面
 */
class MyCourseActivity: BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCourseActivity::class.java))
        }
    }

    /**
     * Created with the activity; item clicks look up their row in this adapter by position.
     */
    private val courseAdapter = CourseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_my_course)
        setCenterTitle("我的课程")
        EventBus.getDefault().register(this)
        recyclerView.setCanLoadMore(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = courseAdapter
        recyclerView.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(16f), ConvertUtils.dp2px(16f), 0))

        // The nullable cast lets a position with no entity arrive as null, which the click handler
        // ignores.
        courseAdapter.setOnItemClickListener { _, _, position ->
            onClickCourseItemClick(courseAdapter.getItem(position) as CourseEntity?)
        }

        // The page number is passed straight from the recycler view to the request.
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                getData(page)
            }
        })
        recyclerView.getFirstPage()

        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                recyclerView.getFirstPage(false)
            }
        })
    }

    /** 点击课程条目 */
    private fun onClickCourseItemClick(courseEntity: CourseEntity?) {
        // Nothing happens for a null entry, and also when courseInfo is null further down.
        if (courseEntity == null) return

        val courseInfo = courseEntity.courseInfo

        if (courseInfo != null) {

            // Only answer forms 1, 2 and 3 open; any other value, for example 4, shows a "not yet
            // open" toast and stops here.
            when (courseInfo.topic_answer_form) {
                1, 2, 3 -> {}
                else -> {
                    ToastUtil.toast(this, "该课程暂未开放，敬请期待~")
                    return
                }
            }

            // Any positive free_learning gives 1; zero or negative gives 0.
            val freeFlag = if (courseInfo.free_learning > 0) 1 else 0
            val coursePackageInfo = courseEntity.coursePackageInfo
            val type = CourseType.parse(courseInfo.series_id)

            // With free learning on, isFree comes from the user's own course record and stays
            // false if there is none; otherwise false is always passed.
            if (freeFlag != 0) {
                var isFree = false
                val userCourseInfo = courseEntity.userCourseInfo
                if (userCourseInfo != null) {
                    isFree = userCourseInfo.free.toBoolean()
                }
                StudyMenuActivity.start(this, type, courseInfo, coursePackageInfo, isFree)
            } else {
                StudyMenuActivity.start(this, type, courseInfo, coursePackageInfo, false)
            }
        }
    }

    private fun getData(page: Int) {
        // io_main sets the request and callback threads, and bindUntilEvent ends the subscription
        // when the activity is destroyed.
        StudyModel.studyApi.getMyCourseList(page)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<CourseEntity>>() {
                    override fun onSuccess(entity: ListEntity<CourseEntity>?) {
                        // Both callbacks stop the refresh spinner so a pull-to-refresh never
                        // leaves it running.
                        swipeLayout.isRefreshing = false
                        // A null entity passes a null list, and the text shown when the list is
                        // empty means "you have no courses yet".
                        recyclerView.handleSuccess(entity?.lists, "你还没有课程")
                    }

                    override fun onError(e: Throwable) {
                        swipeLayout.isRefreshing = false
                        // The base subscriber handles the error first, then the list switches to
                        // its error state.
                        super.onError(e)
                        recyclerView.handleError()
                    }
                })
    }

    /**
     * A payment event reloads the list from page one.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        recyclerView.getFirstPage()
    }
}
