/*
 * Base activity for screens that show a course catalog drawer at the end edge. onCreate reads the
 * course type, current course and package from the launching intent. Subclasses must call
 * initDrawLayout after their layout is set and before getCourseList, openDrawer, closeDrawer or a
 * back press, because those use lateinit fields assigned there. Tapping a different course in the
 * drawer asks the server to switch. On success the drawer closes, the new course is stored in the
 * field, the intent and the adapter, a ChangeCourseEvent is posted, and onChangeCourse runs.
 */
package com.telrilio.english.module.study

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.addStatusBarView
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus

/**
 * 课程目录基类
 * 需要显示课程目录的统一继承这个类
 */
open class BaseLessonContentsActivity : BaseActivity() {

    /**
     * Assigned only in initDrawLayout; any use before that call throws.
     */
    private lateinit var drawer_layout: DrawerLayout
    private lateinit var list_course: RecyclerView

    /**
     * The course currently shown. A tapped item is compared against it to choose between switching
     * and just closing the drawer, and it is replaced only after a switch succeeds.
     */
    protected var mCourseInfo: CourseInfo? = null
    protected var packageInfo: CoursePackageInfo? = null

    protected lateinit var courseType: CourseType
    protected lateinit var catalogCourseAdapter: CatalogCourseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "data" int extra defaults to 0 when absent. Its parsed id is what switchCourse sends
        // to the server.
        courseType = CourseType.parse(intent.getIntExtra("data", 0))
        mCourseInfo = intent?.getParcelableExtra("lesson_courseInfo")
        packageInfo = intent?.getParcelableExtra("packageInfo")
    }

    /**
     * Runs after a successful switch, once the event has been posted. The default does nothing;
     * subclasses can override it to react.
     */
    open fun onChangeCourse() {
    }

    /**
     * 初始课程目录
     */
    fun initDrawLayout() {
        drawer_layout = findViewById(R.id.drawer_layout)
        list_course = findViewById(R.id.list_course)
        val layout_drawer_container = findViewById<LinearLayout>(R.id.layout_drawer_container)

        layout_drawer_container.addStatusBarView(isStatusBar = false)

        // Locked closed, so swiping cannot open the drawer; it opens only through openDrawer.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // The status bar goes dark while the drawer is open and back to light when it closes.
        drawer_layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                StatusBarCompat.setStatusBarDarkMode(this@BaseLessonContentsActivity, false)
            }

            override fun onDrawerOpened(drawerView: View) {
                StatusBarCompat.setStatusBarDarkMode(this@BaseLessonContentsActivity, true)
            }
        })

        list_course.layoutManager = LinearLayoutManager(this)
        // The adapter gets the current course, which it passes to every holder on bind.
        catalogCourseAdapter = CatalogCourseAdapter(mCourseInfo)
        list_course.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(12f), 0, 0))
        list_course.adapter = catalogCourseAdapter
        catalogCourseAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup?, view: View?, i: Int) {
                // Items with no courseInfo are ignored. Tapping a different course starts a
                // switch, and tapping the current one only closes the drawer.
                catalogCourseAdapter.getItem(i)?.courseInfo?.let {
                    if (mCourseInfo != it) {
                        switchCourse(it)
                    } else {
                        closeDrawer()
                    }
                }
            }
        })
    }

    /**
     * 切换课程
     */
    private fun switchCourse(courseInfo: CourseInfo) {
        // io_main runs the request off the main thread and delivers the result on it.
        // bindUntilEvent stops delivery once the activity is destroyed.
        StudyModel.studyApi.switchCourse(courseType.id, courseInfo.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        closeDrawer()
                        // Checked again because mCourseInfo may have changed while the request was
                        // in flight, for example after two quick taps. If it already matches, only
                        // the drawer closes and no second event is posted.
                        if (mCourseInfo != courseInfo) {
                            mCourseInfo = courseInfo
                            // Written back into the intent so that later reads of the
                            // "lesson_courseInfo" extra see the new course.
                            intent.putExtra("lesson_courseInfo", courseInfo)
                            catalogCourseAdapter.courseInfo = courseInfo
                            catalogCourseAdapter.notifyDataSetChanged()
                            // Posted before onChangeCourse, so other listeners hear of the change
                            // before the subclass hook runs.
                            EventBus.getDefault().post(ChangeCourseEvent(courseType, courseInfo))
                            onChangeCourse()
                        }
                    }
                })
    }

    /**
     * Loads the courses for courseType and replaces the adapter data. A null response passes null
     * lists to setData.
     */
    fun getCourseList() {
        StudyModel.getCourseList(courseType)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<CourseEntity>>() {
                    override fun onSuccess(t: ListEntity<CourseEntity>?) {
                        catalogCourseAdapter.setData(t?.lists)
                        catalogCourseAdapter.notifyDataSetChanged()
                    }
                })
    }


    fun openDrawer() {
        drawer_layout.openDrawer(GravityCompat.END)
    }

    fun closeDrawer() {
        // Closes only when the drawer is actually open, so it is harmless to call from
        // switchCourse or the tap handler.
        if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
            drawer_layout.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * A back press closes an open drawer first and leaves the activity only when the drawer is
     * closed.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
            drawer_layout.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

}
