/*
 * Shows the current course's catalog as one list grouped by level, with a header item before each
 * level's entries. onCreate builds the UI and loads the catalog. getContents runs again whenever
 * onChangeCourse fires. Tapping an unlocked entry that has both level and unit info posts an
 * UnLockEvent on EventBus and closes the screen.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCatalog
import com.telrilio.english.module.lesson.bean.LessonCatalogResult
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.OnItemClickListener
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.ProgressDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class LessonContentsActivity : BaseLessonContentsActivity() {

    override fun initStateBar() {
        super.initStateBar()
        // Lays the content out full screen under a transparent status bar with non-dark icons.
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this

            , false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    /**
     * Assigned in onCreate before getContents runs, so onSuccess can always use it.
     */
    lateinit var mAdapter: LessonContentsAdapter
    /**
     * A flat list of level header items followed by their entries, cleared and rebuilt on each
     * successful load.
     */
    private val mContentDatas = mutableListOf<LessonCatalog>()


    companion object {
        // courseInfo may be null, and only the course type's id is stored in the intent, under the
        // key "data".
        fun start(
            context: Context,
            courseType: CourseType,
            courseInfo: CourseInfo?,
            hasOtherCourse: Boolean
        ) {
            context.startActivity(
                Intent(context, LessonContentsActivity::class.java).apply {
                    putExtra("data", courseType.id)
                    putExtra("lesson_courseInfo", courseInfo)
                    putExtra("hasOtherCourse", hasOtherCourse)
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_contents)
        findViewById<LinearLayout>(R.id.layout_container).addStatusBarView()
        initDrawLayout()
        // If mCourseInfo or its title is null, the title reads 课程目录. An empty title is not
        // replaced here and gives just 目录.
        findViewById<TextView>(R.id.tv_title).text = "${mCourseInfo?.title ?: "课程"}目录"
        setNavigationBack(findViewById<Toolbar>(R.id.toolbar_content), R.drawable.ic_back_white)
        val hasOtherCourse = intent?.getBooleanExtra("hasOtherCourse", false) ?: false
        findViewById<TextView>(R.id.btn_switch_course).switchVisible(hasOtherCourse)
        // The course list is fetched and the switch button wired up only when the caller said
        // other courses exist.
        if (hasOtherCourse) {
            getCourseList()
            findViewById<TextView>(R.id.btn_switch_course).setOnClickListener {
                openDrawer()
            }
        }
        mAdapter = LessonContentsAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(parent: ViewGroup?, view: View?, position: Int) {
                    getItem(position)?.run {
                        // Only unlocked entries with both level and unit info react to a tap. The
                        // event carries their level and unit ids, with the remaining three fields
                        // set to 0.
                        if (!isLocked && unitInfo != null && levelInfo != null) {
                            EventBus.getDefault().post(
                                UnLockEvent(
                                    UnlockTopicInfo(
                                        levelInfo!!.id,
                                        unitInfo!!.id,
                                        0, 0, 0
                                    )
                                )
                            )
                            // Finishes right after posting, so this screen leaves the stack once
                            // an entry is chosen.
                            finish()
                        }

                    }
                }
            })
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(12f), 0, 0))
        recyclerView.adapter = mAdapter
        getContents()


    }

    override fun onChangeCourse() {
        super.onChangeCourse()

        // Unlike onCreate, this also falls back to 课程 when the title is empty.
        findViewById<TextView>(R.id.tv_title).text = "${if (TextUtils.isEmpty(mCourseInfo?.title)) "课程" else mCourseInfo?.title}目录"
        getContents()
    }

    private fun getContents() {
        // Nothing loads when there is no course info or no id.
        mCourseInfo?.id?.run {
            // Binding to DESTROY stops a late response from updating this activity after it is
            // destroyed.
            LessonModel.courseContents(this).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<LessonCatalogResult>(ProgressDialog(this@LessonContentsActivity)) {
                    override fun onSuccess(t: LessonCatalogResult) {
                        // Clearing first keeps a reload after a course change from adding to the
                        // old list. An empty result leaves the list empty but still notifies the
                        // adapter below.
                        mContentDatas.clear()
                        val lists = t.lists
                        lists.run {
                            if (lists.isNotEmpty()) {
                                // Group the catalog entries by level, keeping the level order
                                val levelMaps = mutableMapOf<Int?, ArrayList<LessonCatalog>>()
                                for (i in 0 until size) {
                                    val lessonCatalog = get(i)
                                    // Every entry must have levelInfo, or the !! throws and the
                                    // load stops in the middle.
                                    if (levelMaps[lessonCatalog.levelInfo!!.level] == null) {
                                        val list = arrayListOf<LessonCatalog>().apply { add(lessonCatalog) }
                                        levelMaps[lessonCatalog.levelInfo!!.level] = list
                                    } else {
                                        levelMaps[lessonCatalog.levelInfo!!.level]?.run {
                                            this.add(lessonCatalog)
                                        }
                                    }
                                }
                                for (entry in levelMaps) {
                                    // Each group starts with a LessonCatalog(1, level) item built
                                    // from the level key, followed by that level's entries in
                                    // their original order.
                                    mContentDatas.add(LessonCatalog(1, entry.key))
                                    mContentDatas.addAll(entry.value)
                                }
                            }
                        }
                        mAdapter.setData(mContentDatas)
                        mAdapter.notifyDataSetChanged()
                    }
                })
        }

    }
}
