/*
 * Hosts a course's study screen: a bottom navigation bar drives a paging container whose pages are
 * chosen by the course's answer form, and the activity also checks whether the course has expired
 * and may prompt for an exam. onCreate builds the page list from the inflated menu, and tab taps
 * map back to pages through that list. The expiry result from checkCourseIsExpire decides between
 * a blocking expired dialog that forces the study tab and the exam-reminder chain of two network
 * calls. EventBus events close the expired dialog after payment, swap the current course, or jump
 * back to the lesson tab.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.event.ObtainSuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.lesson.getRechargeLinkByCourseId
import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.module.lesson.bean.ResultTest
import com.telrilio.english.module.lesson.bean.ResultUserCourseProgressInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.listening.ListenEfficiencyFragment
import com.telrilio.english.module.listening.ListenLessonFragment
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.widget.ChargeInfoView
import com.telrilio.english.widget.ChargeRemindView
import com.jiongbull.jlog.JLog
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.widget.NoScrollViewPager
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_study.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StudyMenuActivity : BaseLessonContentsActivity() {

    private var answerMode = 0
    private var mStudyAdapter: StudyAdapter? = null
    private var examRemindDialog: MaterialDialog? = null
    private var mShowIshowCourseSaleRemind = false

    /**
     * Null until a checkCourseIsExpire request succeeds and stores its result.
     */
    val chargeInfo: CheckCourseEntity?
        get() = checkCourseEntity

    /**
     * Pages in menu order; tab selection and switchStudyTab find positions here by menu item, so
     * an item without an entry has no page.
     */
    val fragmentList = ArrayList<MenuEntity>()
    private var checkCourseEntity: CheckCourseEntity? = null
    private var expiredDialog: AlterDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study)
        EventBus.getDefault().register(this)
        initDrawLayout()
        val isShare = intent.getBooleanExtra("isShare", false)
        val isFreeLearn = intent.getBooleanExtra("isFreeLearn", false)
        // The course's answer form decides which bottom menu and pages are shown
        answerMode = mCourseInfo?.topic_answer_form ?: 0
        // For any other value this method inflates no menu, and the loop below adds a page only
        // for these modes.
        when (answerMode) {
            2 -> {
                navigationView.inflateMenu(R.menu.navigation_study_listen)
            }
            1, 3 -> {
                navigationView.inflateMenu(R.menu.navigation_study_special)
            }
        }
        // Walking the menu keeps page order equal to tab order. Mode 1 or 3 can yield lesson,
        // study and efficiency pages, and mode 2 lesson and efficiency pages; any other item is
        // skipped.
        val size = navigationView.menu.size()
        for (i in 0 until size) {
            val item = navigationView.menu.getItem(i)
            when (answerMode) {
                1, 3 -> {
                    when (item.itemId) {
                        R.id.navigation_lesson -> {
                            fragmentList.add(MenuEntity(item, LessonFragment.newInstance(courseType, mCourseInfo, isFreeLearn)))
                        }
                        R.id.navigation_study -> {
                            fragmentList.add(MenuEntity(item, StudyFragment.newInstance(courseType, mCourseInfo, isShare)))

                        }
                        R.id.navigation_efficiency -> {
                            fragmentList.add(MenuEntity(item, EfficiencyFragment.newInstance(courseType, mCourseInfo)))
                        }
                    }
                }
                2 -> {
                    when (item.itemId) {
                        R.id.navigation_lesson -> {
                            fragmentList.add(MenuEntity(item, ListenLessonFragment.newInstance(courseType, mCourseInfo, packageInfo, isFreeLearn)))
                        }
                        R.id.navigation_efficiency -> {
                            fragmentList.add(MenuEntity(item, ListenEfficiencyFragment.newInstance(courseType, mCourseInfo)))
                        }
                    }
                }
            }

        }
        mStudyAdapter = StudyAdapter(supportFragmentManager, fragmentList)
        viewPager.adapter = mStudyAdapter
        // With at most three pages, a limit of three keeps every page alive while the user
        // switches tabs.
        viewPager.offscreenPageLimit = 3

        navigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Only the study tab uses the dark status bar style; every other tab restores the
                // light one.
                if (item.itemId != R.id.navigation_study) {
                    StatusBarCompat.setStatusBarDarkMode(this@StudyMenuActivity, false)
                } else {
                    StatusBarCompat.setStatusBarDarkMode(this@StudyMenuActivity, true)
                }
                viewPager.setCurrentItem(
                        fragmentList.indexOfFirst { it.menuItem == item }, false)
                return true
            }

        })

    }

    private fun showExamRemindDialog() {
        if (courseType == CourseType.STANDARD) {
            // Runs only for standard courses; a missing course is sent as id -1. The exam check
            // follows only when the server reports no progress for this course.
            LessonModel.getCourseProgress(mCourseInfo?.id ?: -1)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<ResultUserCourseProgressInfo>() {
                        override fun onSuccess(t: ResultUserCourseProgressInfo?) {
                            if (t?.userCourseProgressInfo == null) {
                                checkHasExamTime()
                            }
                        }

                    })
        }
    }

    fun checkHasExamTime() {
        // Bound to DESTROY like the other requests, so no result reaches a destroyed activity.
        LessonModel.getExamResult()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ResultTest>() {
                    override fun onSuccess(result: ResultTest) {
                        // A null list counts as zero, so with 0 or 1 results the prompt shows and
                        // with 2 or more it does not.
                        if ((result.testResultList?.size ?: 0) < 2) {
                            examRemindDialog = MaterialDialog.Builder(this@StudyMenuActivity)
                                    .content("为了您更加有效地学习爱秀课，请先进行测试，可以对你进行量身定制方案~")
                                    .positiveText("前往测试")
                                    .negativeText("下次再说")
                                    .onPositive { dialog, which -> MyExamActivity.start(this@StudyMenuActivity) }
                                    .show()
                        }
                    }

                })
    }


    @Subscribe
    fun onReceiveEvent(payEvent: PayEvent) {
        JLog.e("PayEvent", "购买了课程")
        expiredDialog?.dismiss()
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(changeCourseEvent: ChangeCourseEvent) {
        // Events for other course types are ignored. The new course also goes back into the intent
        // under the same key start() writes, so later reads of the intent see it.
        if (changeCourseEvent.courseType == courseType) {
            catalogCourseAdapter.courseInfo = changeCourseEvent.courseInfo
            mCourseInfo = changeCourseEvent.courseInfo
            intent.putExtra("lesson_courseInfo", mCourseInfo)
        }
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(obtainSuccessEvent: ObtainSuccessEvent) {
        mShowIshowCourseSaleRemind = true
    }

    @Subscribe
    fun onReceivedEvent(goStudyEvent: GoStudyEvent) {
        // Setting selectedItemId also fires the item listener, which moves to the lesson page by
        // its menu position and resets the status bar.
        viewPager.currentItem = 0
        navigationView.selectedItemId = R.id.navigation_lesson
    }

    fun switchStudyTab() {
        StatusBarCompat.setStatusBarDarkMode(this, true)
        // In mode 2 the efficiency page is the target; for modes without a match the position
        // falls back to 0.
        val position = when (answerMode) {
            1, 3 -> {
                fragmentList.indexOfFirst { it.menuItem.itemId == R.id.navigation_study }
            }
            2 -> {
                fragmentList.indexOfFirst { it.menuItem.itemId == R.id.navigation_efficiency }
            }
            else -> {
                0
            }
        }
        // The selection fires the item listener first, so the explicit setCurrentItem after it
        // decides the final page.
        navigationView.selectedItemId = R.id.navigation_study
        viewPager.setCurrentItem(position, false)
    }

    override fun initStateBar() {
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    fun checkCourseIsExpire() {
        // The result is kept so chargeInfo can expose it, then applied to this screen's two
        // recharge views.
        LessonModel.checkExpire(courseType.id)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<CheckCourseEntity>() {
                    override fun onSuccess(result: CheckCourseEntity) {
                        checkCourseEntity = result
                        handleExpired(result, layout_recharge, layout_bottom_recharge)
                    }

                })
    }

    /**
     * Flag 3 forces the study tab and shows the blocking expired dialog. Every other flag starts
     * the exam-reminder chain instead. In both cases the two views get the data, and either view
     * may be null when a caller has no such view.
     */
    fun handleExpired(result: CheckCourseEntity, chargeRemindView: ChargeRemindView?, chargeInfoView: ChargeInfoView?) {
        val flag = result.checkCourseTimeInfo.flag
        val msg = result.checkCourseTimeInfo.msg
        when (flag) {
            3 -> {
                switchStudyTab()
                showExpiredDialog(msg)

            }
            else -> {
                showExamRemindDialog()
            }
        }
        chargeRemindView?.setData(result, false)
        chargeInfoView?.setData(result)
        // A recharge tap in the info view leads to the same page as the dialog's positive button.
        chargeInfoView?.rechargeListener = (object : RechargeListener {
            override fun onClickRecharge() {
                gotoRecharge()
            }
        })
    }

    fun showExpiredDialog(message: CharSequence) {
        // Dismissing first leaves at most one expired dialog. It is not cancelable, and neither
        // handler dismisses it: the negative button finishes the activity, and after the positive
        // one it stays until a PayEvent, a later call or onDestroy closes it.
        expiredDialog?.dismiss()
        expiredDialog = AlterDialog.Builder(this)
                .message(message)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText("继续学习")
                .negativeText("容朕三思")
                .onNegative(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
                .onPositive(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        gotoRecharge()
                    }
                })
                .show()
    }

    fun gotoRecharge() {
        // The link comes from the current course and package, which may have been replaced by a
        // ChangeCourseEvent, and is passed through appendTokenAndUserId before the web view opens
        // it.
        val builder = Uri.Builder().encodedPath(getRechargeLinkByCourseId(mCourseInfo, packageInfo)).appendTokenAndUserId()
        WebViewActivity.start(this@StudyMenuActivity, builder.build().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialogs here keeps them from outliving the activity's window.
        expiredDialog?.dismiss()
        examRemindDialog?.dismiss()
    }

    companion object {
        fun start(context: Context, courseType: CourseType, courseInfo: CourseInfo?, packageInfo: CoursePackageInfo? = null, isFreeLearn: Boolean = false, isShare: Boolean = false) {
            val intent = Intent(context, StudyMenuActivity::class.java)
            // The course type travels as its id under "data". isShare is written only for standard
            // courses, so other types read the default false in onCreate.
            intent.putExtra("data", courseType.id)
            if (courseType == CourseType.STANDARD) {
                intent.putExtra("isShare", isShare)
            }
            intent.putExtra("isFreeLearn", isFreeLearn)
            intent.putExtra("lesson_courseInfo", courseInfo)
            intent.putExtra("packageInfo", packageInfo)
            context.startActivity(intent)
        }
    }
}
