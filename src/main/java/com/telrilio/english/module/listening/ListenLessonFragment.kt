/*
 * Shows a listening course as a swipeable pager of theme pages, with a tab strip, a title and a
 * check-in button. Loading starts in initLogic: initUnLockEvent picks the topic to open,
 * getCourseList fetches the catalog, and initData turns its units into a list of UnitListEntity
 * that drives both the pager fragments and the tabs. Locked themes and extra pages, such as the
 * guide, free-trial and course-end pages, are encoded as negative theme ids; these ids later
 * decide the fragment type and hide the check-in button. Unlock, payment and check-in events from
 * EventBus reload the catalog or refresh the check-in state, and initCheckinStatus runs again on
 * every page change.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.telrilio.english.R
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.module.lesson.bean.LessonCatalogEntity
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.PartInfo
import com.telrilio.english.module.lesson.bean.ThemeInfo
import com.telrilio.english.module.lesson.bean.UnitListEntity
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.study.LessonGuideFragment
import com.telrilio.english.module.study.ViewPagerStateAdapter
import com.telrilio.english.module.study.bean.ResultPoster
import com.telrilio.english.module.study.checkin.CheckInActivity
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.SystemProfileUtils
import com.telrilio.english.utils.TimeUtil
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.widget.ProgressDialog
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_listen_lesson.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ListenLessonFragment : BaseFragment(), View.OnClickListener {
    /**
     * Pager pages, rebuilt together with mUnitListEntitys on every initData so that index i of one
     * matches index i of the other.
     */
    private val mFragList = mutableListOf<Fragment>()
    private var lessonPagerAdapter: ViewPagerStateAdapter? = null
    /**
     * Units on display after filtering and sentinel insertion; onClick, onCheckinUpdate and
     * initCheckinStatus index it with the pager's currentItem, so it must stay aligned with
     * mFragList.
     */
    private var mUnitListEntitys: MutableList<UnitListEntity> = mutableListOf()
    /**
     * Last page the user selected; it outlives catalog reloads, so a refresh returns to that page
     * when its index is above 0.
     */
    private var mLastPageIndex = 0


    private lateinit var courseType: CourseType
    public var courseInfo: CourseInfo? = null
    private var packageInfo: CoursePackageInfo? = null
    private var mLessonCatalog: LessonCatalogEntity? = null
    /**
     * Set by initUnLockEvent before the first getCourseList, because onSuccess passes it to
     * initData.
     */
    private lateinit var mUnLockEvent: UnLockEvent
    /**
     * Cleared by a PayEvent, after which the full catalog is shown instead of the free subset.
     */
    private var isFreeLearn: Boolean = false
    /**
     * Recomputed only when the current page was unlocked today and is not yet checked in; onClick
     * reads it to choose between opening CheckInActivity and showing a toast.
     */
    private var canCheckInToday: Boolean = false

    companion object {
        /**
         * Packs the arguments under the keys that onCreate reads back; isFreeLearn defaults to
         * false, which shows the full catalog.
         */
        fun newInstance(courseType: CourseType, courseInfo: CourseInfo?, packageInfo: CoursePackageInfo?, isFreeLearn: Boolean = false): ListenLessonFragment {
            val fragment = ListenLessonFragment()
            val bundle = Bundle()
            bundle.putInt("data", courseType.id)
            bundle.putParcelable("packageInfo", packageInfo)
            bundle.putParcelable("lesson_courseInfo", courseInfo)
            bundle.putBoolean("isFreeLearn", isFreeLearn)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the fragment was created without arguments, so newInstance is
        // the expected entry point; a missing type id is parsed from 0.
        courseType = CourseType.parse(arguments!!.getInt("data", 0))
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
        packageInfo = arguments?.getParcelable("packageInfo")
        isFreeLearn = arguments?.getBoolean("isFreeLearn") ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_lesson
    }

    override fun initLogic() {
        super.initLogic()
        // Must run before getCourseList, because the loaded catalog is paired with mUnLockEvent, a
        // lateinit field.
        initUnLockEvent()
        layout_container.addStatusBarView()
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // views they touch exist.
        EventBus.getDefault().register(this)
        getCourseList()

        btn_close.setOnClickListener(this)
        layout_checkin.setOnClickListener(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_close -> activity?.onBackPressed()
            // The fast-double-click guard drops repeated taps. With unlock_time in seconds scaled
            // to milliseconds, a theme unlocked today shows the poster if it is checked in, opens
            // CheckInActivity once all its topics are learned, and otherwise warns. An older theme
            // shows the poster if it is checked in and otherwise reports that check-in has
            // expired. A later theme does nothing.
            R.id.layout_checkin -> if (!ButtonUtils.isFastDoubleClick(R.id.layout_checkin)) viewpager.apply {
                val entity = mUnitListEntitys[currentItem]
                val unlockStatusInfo = entity.themeStatusInfo
                if (TimeUtils.isToday((unlockStatusInfo?.unlock_time ?: 0) * 1000L)) {
                    if (entity.themeStatusInfo?.hasDocard == true)
                        getListenSharePoster(entity.themeInfo.id, entity.themeInfo.title)
                    else if (canCheckInToday) CheckInActivity.start2(getContext(), courseInfo, entity.themeInfo.id, entity.themeInfo.title)
                    else ToastUtil.toast(getContext(), "不准偷懒！学完今天的课程后再来打卡！")
                } else if ((entity?.themeStatusInfo?.unlock_time?:0)*1000 < TimeUtil.getTodayMillis()) {
                    when (entity.themeStatusInfo?.hasDocard) {
                        true -> getListenSharePoster(entity.themeInfo.id, entity.themeInfo.title)
                        else -> ToastUtil.toast(getContext(), "打卡过期，请去最新的课程打卡")
                    }

                }
            }
        }
    }


    /**
     * Fetches the share poster for a theme and always ends in a CheckInListenDialog. An empty
     * picture list or a failed request passes null instead of the result, so the dialog still
     * opens. The request is dropped when the view is destroyed.
     */
    fun getListenSharePoster(themeId: Long, themeName: String) {
        LessonModel.getSharePoster(courseInfo?.id ?: 0, 3, themeId.toString())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ResultPoster>(ProgressDialog(getContext())) {
                    override fun onSuccess(result: ResultPoster) {
                        if (!result.pictureList.isNullOrEmpty()) {
                            CheckInListenDialog.newInstance(courseInfo?.series_id ?: 0, result, themeName).show(childFragmentManager, CheckInListenDialog.TAG)
                        } else {
                            CheckInListenDialog.newInstance(courseInfo?.series_id ?: 0, null, themeName).show(childFragmentManager, CheckInListenDialog.TAG)
                        }
                    }

                    override fun onFail(throwable: Throwable?) {
                        CheckInListenDialog.newInstance(courseInfo?.series_id ?: 0, null, themeName).show(childFragmentManager, CheckInListenDialog.TAG)
                    }
                })
    }

    /**
     * Resolves the topic to jump to. An event is kept only when it carries nextTopicInfo;
     * otherwise the cached last learned lesson of this course is used, and with no cache an empty
     * UnlockTopicInfo.
     */
    private fun initUnLockEvent(unLockEvent: UnLockEvent? = null) {
        if (null != unLockEvent && unLockEvent?.nextTopicInfo != null) {
            mUnLockEvent = unLockEvent
        } else {
            val lastLearnLesson = ListenLessonCacheManager.getLastLearnLesson(courseInfo)
            if (lastLearnLesson == null) {
                var info = UnlockTopicInfo()
                var event = UnLockEvent(info)
                mUnLockEvent = event
            } else {
                var info = UnlockTopicInfo(lastLearnLesson.lessonEntity)
                var event = UnLockEvent(info)
                mUnLockEvent = event
            }

        }
    }

    /**
     * Rebuilds units, pages, tabs and the selected page from a fresh catalog. Example: two
     * unlocked units, a level 1 course with non-empty details, and an all-unlocked course whose
     * next course id is 1 give [guide -10082, unit A, unit B, end page -10083]. These become
     * LessonGuideFragment, two LessonListenGoingFragment pages and LessonFinishNoNextFragment.
     */
    private fun initData(lessonCatalogEntity: LessonCatalogEntity, unLockEvent: UnLockEvent) {
        // Clearing both lists and the old listeners first stops repeated reloads from piling up
        // pages or duplicate page callbacks.
        mFragList.clear()
        viewpager.clearOnPageChangeListeners()
        val isFreeLesson = courseInfo?.free_learning ?: 0 > 0
        mUnitListEntitys.clear()
        // Free-learn mode needs both the fragment flag and a course with free_learning above 0; in
        // that mode only themes marked canFreeLearning are kept.
        if (isFreeLearn && isFreeLesson) {
            //只添加限免的courseInfo
            lessonCatalogEntity.unitList?.filter {
                it.themeStatusInfo?.canFreeLearning == true
            }?.forEach {
                if (it.themeStatusInfo?.unlock_status == true) {
                    mUnitListEntitys.add(it)
                } else {
                    // Locked themes keep their data but get id -10081 in a copied ThemeInfo, so
                    // they render as LessonRemindFragment and hide the check-in button.
                    mUnitListEntitys.add(it.copy(themeInfo = it.themeInfo.copy(id = -10081)))
                }
            }
        } else {
            lessonCatalogEntity.unitList?.forEach {
                if (it.themeStatusInfo?.unlock_status == true) {
                    mUnitListEntitys.add(it)
                } else {
                    mUnitListEntitys.add(it.copy(themeInfo = it.themeInfo.copy(id = -10081)))

                }
            }

        }
        val activityInfo = lessonCatalogEntity.activityInfo
        if (mUnitListEntitys.isNotEmpty()) {
            // The guide page is prepended only for level 1 courses whose details text is
            // non-empty, and only when at least one unit exists.
            if (lessonCatalogEntity.courseInfo?.details?.length ?: 0 > 0) {//课程详情
                if (lessonCatalogEntity?.levelInfo?.level == 1) {
                    val unitListEntity = UnitListEntity(mUnitListEntitys[0].partInfo, ThemeInfo(-10082, -1, "导学课"), mutableListOf())
                    mUnitListEntitys.add(0, unitListEntity)
                }
            }
            if (isFreeLearn && isFreeLesson) {//限免体验课
                val unitListEntity = UnitListEntity(PartInfo(12L, ""), ThemeInfo(-10085, 1, ""), mutableListOf())
                mUnitListEntitys.add(unitListEntity)
            }
            //所有课程已解锁 最后一课完成界面
            if (activityInfo != null && activityInfo?.is_all_unlock == true && activityInfo?.nextCourseInfo != null) {
                // Only next course ids 1, 9 and 12 append an end page; any other id adds nothing.
                when (activityInfo?.nextCourseInfo!!.id) {
                    1 -> {
                        val unitListEntity = UnitListEntity(PartInfo(12L, ""), ThemeInfo(-10083, 1, ""), mutableListOf())
                        mUnitListEntitys.add(unitListEntity)
                    }
                    9, 12 -> {
                        val unitListEntity = UnitListEntity(PartInfo(12L, ""), ThemeInfo(-10084, 1, ""), mutableListOf())
                        mUnitListEntitys.add(unitListEntity)
                    }
                }
            }
        }

        mUnitListEntitys.forEach {
            // Each sentinel id selects its own page type. Every other entity is a real theme and
            // needs courseInfo, levelInfo and unitInfo in the catalog, which are force-unwrapped
            // here.
            when (it.themeInfo.id) {
                -10085L -> mFragList.add(FreeLessonPassFragment.newInstance(courseInfo, packageInfo, true))
                //导学课
                -10082L -> mFragList.add(LessonGuideFragment.newInstance(lessonCatalogEntity.courseInfo))
                -10083L -> mFragList.add(LessonFinishNoNextFragment.newInstance(activityInfo))
                -10084L -> mFragList.add(LessonFinishFragment.newInstance(lessonCatalogEntity.courseInfo, activityInfo))
                -10081L -> mFragList.add(LessonRemindFragment.newInstance(lessonCatalogEntity.courseInfo, it.themeStatusInfo,true))
                else -> mFragList.add(LessonListenGoingFragment.newInstance(it, LessonCategory(lessonCatalogEntity.courseInfo!!, lessonCatalogEntity.levelInfo!!, lessonCatalogEntity.unitInfo!!,
                        it.partInfo, it.themeInfo), unLockEvent.nextTopicInfo?.topic_id ?: 0))
            }
        }

        lessonPagerAdapter = ViewPagerStateAdapter(childFragmentManager, mFragList)
        viewpager.pageMargin = ConvertUtils.dp2px(12f)
        // Keeps up to three pages on each side alive, so nearby theme pages are not recreated
        // while swiping.
        viewpager.offscreenPageLimit = 3
        viewpager.adapter = lessonPagerAdapter
        viewpager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Records the selection so reloads can restore it, and refreshes the check-in button
            // for the new page.
            override fun onPageSelected(position: Int) {
                mLastPageIndex = position
                initCheckinStatus(mUnitListEntitys)
            }
        })
        //tabs
        val commonNavigator = CommonNavigator(getContext())
        val marginW = UIUtil.getScreenWidth(getContext()) / 2
        commonNavigator.rightPadding = marginW
        commonNavigator.leftPadding = marginW
        // The tab adapter gets the same mUnitListEntitys list as the pager, so tabs line up with
        // pages one to one.
        commonNavigator.adapter = ListenCourseTabAdapter(viewpager, mUnitListEntitys)
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewpager)

        // The unlocked topic's theme selects the start page first. A saved mLastPageIndex above 0
        // then overrides it, so on a reload the user's own page wins.
        if (unLockEvent?.nextTopicInfo != null) {
            val indexOfFirst = mUnitListEntitys.firstOrNull { it.themeInfo.id == unLockEvent?.nextTopicInfo!!.theme_id?.toLong() }
            indexOfFirst?.let {
                val index = mUnitListEntitys.indexOf(it)
                viewpager.currentItem = index
            }
        }
        if (mLastPageIndex > 0) {
            viewpager.currentItem = mLastPageIndex
        }
        // Called directly because onPageSelected does not fire when the selected page stays the
        // same, such as page 0 on the first load.
        initCheckinStatus(mUnitListEntitys)
    }

    /**
     * An unlock replaces the target topic and reloads the catalog, so initData jumps to the newly
     * unlocked theme unless mLastPageIndex is above 0.
     */
    @Subscribe
    fun onReceiveEvent(unLockEvent: UnLockEvent) {
        initUnLockEvent(unLockEvent)
        getCourseList()
    }

    /**
     * After payment the free subset is dropped and the full catalog is reloaded.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        isFreeLearn = false
        getCourseList()
    }


    /**
     * Marks the current page as checked in locally, then simulates a tap on the check-in button;
     * the tap now takes the hasDocard branch and fetches the poster.
     */
    @Subscribe
    fun onCheckinUpdate(event: CheckinSuccessEvent) {
        viewpager.apply {
            mUnitListEntitys[currentItem].themeStatusInfo?.hasDocard = true
        }
        layout_checkin.performClick()
    }


    private fun getCourseList() {
        // Nothing loads when courseInfo or its id is null. This request is bound to the fragment's
        // DESTROY event, while the poster request is bound to DESTROY_VIEW.
        courseInfo?.id?.let { courseId ->
            LessonModel.courseList(courseId)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<LessonCatalogEntity>(getProgressDialog(false)) {
                        override fun onSuccess(result: LessonCatalogEntity) {
                            mLessonCatalog = result
                            // With one unit, or no unit count, the title is the course title
                            // alone; otherwise the course, level and unit titles are joined with
                            // bullet separators.
                            if ((result.unitNumberInfo?.number ?: 0) <= 1) {
                                //一个unit
                                tv_title.text = "${result.courseInfo?.title}".toString()
                            } else {
                                tv_title.text = "${result.courseInfo?.title} \u2219 ${result.levelInfo?.title} \u2219 ${result.unitInfo?.title}".toString()
                            }
                            initData(result, mUnLockEvent)
                        }

                        override fun onApiError(apiException: APiException?) {
                            // Error code 405 closes the host activity for every course type except
                            // STANDARD; the base handler still runs in either case.
                            if (courseType != CourseType.STANDARD && apiException?.code == 405) {
                                activity?.finish()
                            }
                            super.onApiError(apiException)
                        }
                    })
        }
    }


    /**
     * Updates the check-in label for the current page. The label is hidden for sentinel pages and
     * for themes unlocking after today. A theme unlocked today gets the "today" texts in the
     * text_second color. Older themes get checked-in or expired texts in the text_third color.
     */
    fun initCheckinStatus(unitList: MutableList<UnitListEntity>?) {
        if (unitList != null) {
            if (unitList?.isEmpty()!!.not()) {
                // Uses the pager position directly, which relies on unitList having the same order
                // as the pager pages.
                val entity = unitList[viewpager.currentItem]
                //预设Themes id = -10081L
                if (entity.themeInfo.id > 0) {
                    layout_checkin.visibility = View.VISIBLE
                    val unlockStatusInfo = entity.themeStatusInfo
                    if (TimeUtils.isToday((unlockStatusInfo?.unlock_time ?: 0) * 1000L)) {
                        tv_checkin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_second))

                        if (entity.themeStatusInfo?.hasDocard == true) {
                            tv_checkin.text = "今日已打卡"
                        } else {
                            tv_checkin.text = "今日打卡"

                            // Check-in is allowed only once every topic of the theme is learned;
                            // an empty topic list counts as all learned.
                            canCheckInToday = entity.topicList.all { it?.unlockStatusInfo?.is_learned == true }
                            if (canCheckInToday) {
                                val cetCheckinRemind = SystemProfileUtils.getCetCheckinRemind(getContext())
                                // When the check-in reminder setting is on, the check-in flow
                                // opens without a tap as soon as the theme is finished.
                                if (cetCheckinRemind) {
                                    layout_checkin.performClick()
                                }
                            }
                        }
                    } else {
                        tv_checkin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_third))
                        val unlockStatusInfo = entity.themeStatusInfo
                        val todayMillis = TimeUtil.getTodayMillis()
                        // unlock_time is in seconds, scaled to milliseconds for comparison with
                        // TimeUtil.getTodayMillis().
                        if ((unlockStatusInfo?.unlock_time ?: 0) * 1000 < todayMillis) {
                            if (entity?.themeStatusInfo?.hasDocard == true)
                                tv_checkin.text = "${entity?.themeInfo?.title}已打卡"
                            else tv_checkin.text = "${entity?.themeInfo?.title}打卡已过期"
                        }
                        else {
                            layout_checkin.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    layout_checkin.visibility = View.INVISIBLE
                }
            }
        }

        tv_checkin.requestLayout()
    }

}
