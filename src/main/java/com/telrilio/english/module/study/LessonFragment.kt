/*
 * Shows one course's catalogue as swipeable pages, one per unit theme, with a tab strip above them
 * and extra guide, pass or free-exam pages. It also decides on resume whether to open the check-in
 * screen. initLogic builds mUnLockEvent from cached or stored progress, then getCourseList fetches
 * the catalogue, and initData rebuilds mFragList, the pager adapter and the tabs before moving to
 * the target theme. EventBus events (unlock, star update, topic click, course change, payment)
 * change mUnLockEvent or courseInfo and start a new fetch; registration starts in initLogic and
 * ends in onDestroyView. checkCourseState separately sets the catalogue button's text and action
 * from the server's reply.
 */
package com.telrilio.english.module.study

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView

import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeCourseEvent
import com.telrilio.english.event.OnClickTopicEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.event.UpdateStarEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonConfigManager
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.LessonCacheManager
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LessonCatalogEntity
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.PartInfo
import com.telrilio.english.module.lesson.bean.ThemeInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitInfo
import com.telrilio.english.module.lesson.bean.UnitListEntity
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.listening.FreeLessonPassFragment
import com.telrilio.english.module.study.bean.CourseCheckEntity
import com.telrilio.english.module.study.checkin.CheckInActivity
import com.telrilio.english.module.user.bean.ResultStudyData
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.EasyPreference
import com.melmemex.utils.addStatusBarView
import com.trello.rxlifecycle2.android.FragmentEvent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LessonFragment : BaseFragment() {
    /**
     * Parsed from the "data" argument in onCreate; it picks the check-in preference key, the
     * study-time limit and whether a 405 error closes the screen.
     */
    internal lateinit var courseType: CourseType
    internal var courseInfo: CourseInfo? = null
    private var lessonPagerAdapter: ViewPagerStateAdapter? = null
    /**
     * Set only in onAttach and only when the host is a StudyMenuActivity; otherwise it stays null
     * and every call made through it is skipped.
     */
    private var studyMenuActivity: StudyMenuActivity? = null
    /**
     * Pages for the pager. Index i must match entry i of the unit list handed to CourseTabAdapter,
     * so both lists receive the same inserts in initData.
     */
    private val mFragList = mutableListOf<Fragment>()
    /**
     * Decides which theme the pager opens on and which topic LessonGoingFragment receives; it is
     * lateinit, so initUnLockEvent must set it before any getCourseList call.
     */
    private lateinit var mUnLockEvent: UnLockEvent
    /**
     * Read from the "isFreeLearn" argument; free mode only takes effect when
     * courseInfo.free_learning is also above zero.
     */
    private var isFreeLearn: Boolean = false
    internal var materialIntroView: MaterialIntroView? = null
    /**
     * Copied from courseInfo.sales_mode in initLogic; the value 1 makes initLogic and each
     * PayEvent ask the host to check course expiry.
     */
    private var saleMode: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is cached only when it is a StudyMenuActivity; other hosts leave
        // studyMenuActivity null.
        if (getContext() is StudyMenuActivity) {
            this.studyMenuActivity = getContext() as StudyMenuActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments must already be set, as newInstance does, or this throws; missing values fall
        // back to type id 0 and false.
        with(arguments!!) {
            courseType = CourseType.parse(getInt("data", 0))
            courseInfo = getParcelable("lesson_courseInfo")
            isFreeLearn = getBoolean("isFreeLearn", false)
        }
    }

    @SuppressLint("CheckResult")
    override fun initLogic() {
        super.initLogic()
        // Must run first, because getCourseList below reads mUnLockEvent.
        initUnLockEvent()
        requireView().findViewById<ImageView>(R.id.btn_close)
                .setOnClickListener { activity?.onBackPressed() }
        // 课程设置按钮 开关控制
        checkCourseState()
        requireView().findViewById<LinearLayout>(R.id.layout_container).addStatusBarView()
        // Registered before the first fetch so that events posted while it runs still arrive here.
        EventBus.getDefault().register(this)
        getCourseList(mUnLockEvent)
        saleMode = courseInfo?.sales_mode ?: 0
        if (saleMode == 1) {
            studyMenuActivity?.checkCourseIsExpire()
        }
    }

    @Subscribe
    fun onReceiveEvent(event: PayEvent) {
        if (saleMode == 1) {
            studyMenuActivity?.checkCourseIsExpire()
        }
    }

    private fun initUnLockEvent() {
        val lastLesson = LessonCacheManager.getLastLearnLesson(courseInfo)
        var lessonCategory = lastLesson?.category
        // The cached lesson is used only when it has a category and a non-negative curIndex;
        // otherwise the ids come from the stored progress.
        if (lessonCategory == null || lastLesson == null || lastLesson.curIndex < 0) {
            val progressInfo = UserManager.getCurrentProgress(context, courseInfo)
            JLog.e("initUnLockEvent", "progressInfo:$progressInfo")
            if (progressInfo != null) {
                // Rebuilds a category from the progress ids alone, with empty titles and zero
                // counts, so UnlockTopicInfo can still locate the theme and topic.
                lessonCategory = LessonCategory(
                        CourseInfo(progressInfo.course_id, ""),
                        LevelInfo(progressInfo.level_id, "", 0, 0),
                        UnitInfo(progressInfo.unit_id, "", 0, 0),
                        PartInfo(progressInfo.part_id, ""),
                        ThemeInfo(progressInfo.theme_id, 0, ""),
                        TopicList.TopicInfo(progressInfo.topic_id, "")
                )
            }
            mUnLockEvent = if (lessonCategory != null) UnLockEvent(UnlockTopicInfo(lessonCategory)) else UnLockEvent(UnlockTopicInfo())
        } else {
            JLog.e("initUnLockEvent", "lessonCategory:$lessonCategory")
            mUnLockEvent = UnLockEvent(UnlockTopicInfo(lessonCategory))
        }
    }

    /**
     * Rebuilds every page from a fetched catalogue. In normal mode it creates one
     * LessonGoingFragment per unit and then a LessonPassFragment; free mode keeps only free units
     * and ends with a FreeLessonPassFragment. A guide page goes first for level-1 courses that
     * have details. Example: units A and B with a guide give pages Guide, A, B, Pass at indexes 0
     * to 3, and a target theme equal to B's id selects index 2.
     */
    internal fun initData(catalogEntity: LessonCatalogEntity, unLockEvent: UnLockEvent) {
        // Cleared because each fetch rebuilds every page from scratch.
        mFragList.clear()
        val hasFreeStudy = (courseInfo?.free_learning ?: 0) > 0
        //判断这里是否存在免费学习的课程
        val unitlist: ArrayList<UnitListEntity>? = if (isFreeLearn && hasFreeStudy) {
            //免费学习版的课程
            ArrayList(catalogEntity.unitList?.filter {
                // A null status counts as not free, so such units are dropped from the free list.
                it.themeStatusInfo?.canFreeLearning ?: false
            } ?: emptyList())
        } else {
            //正常的课程列表
            catalogEntity.unitList
        }
        // firstTopicListInfo stays null until some unit has a topic under 2 stars. Until then
        // firstThemeInfo is overwritten on each unit, so with no such topic it ends as the last
        // unit's theme with topic_id 0.
        var firstTopicListInfo: TopicList? = null
        var firstThemeInfo: UnlockTopicInfo? = null
        val themePass = mutableListOf<Boolean>()
        unitlist?.forEach {
            val data = it.topicList
            // Records for each unit whether any topic has is_learned false; a null
            // unlockStatusInfo does not count as unlearned.
            themePass.add(data.filter { it.unlockStatusInfo?.is_learned == false }.any())

            if (firstTopicListInfo == null) {
                firstTopicListInfo = it.topicList.firstOrNull {
                    (it.starNumberInfo?.number ?: 0) < 2
                }
                firstThemeInfo = UnlockTopicInfo(theme_id = it.themeInfo.id,
                        topic_id = firstTopicListInfo?.topicInfo?.id ?: 0
                )
            }
        }

        // True when no unit has an unlearned topic, which also holds when the list is empty or
        // null.
        val coursePass = !themePass.any { it }

        // Marker pages are appended only to a non-empty list. In normal mode unitlist is
        // catalogEntity's own list, so the entry lands there too; free mode appends to its
        // filtered copy. Theme id -10085 marks the free exam page and -10086 marks the pass page
        // for the loop below.
        if (unitlist != null && unitlist.isNotEmpty()) {
            if (isFreeLearn && hasFreeStudy) {
                //免费里面增加 unit
                unitlist.add(UnitListEntity(
                        PartInfo(12, ""),
                        ThemeInfo(-10085, 1, ""),
                        arrayListOf()
                ))
            } else {
                //普通课程里面增加 unit
                unitlist.add(UnitListEntity(
                        PartInfo(12, ""),
                        ThemeInfo(-10086, 1, ""),
                        arrayListOf()
                ))
            }
        }

        unitlist?.forEach { unit ->
            if (unit.themeInfo.id == -10086L) {
                val progressInfo = UserManager.getCurrentProgress(context, courseInfo)
                val currentUnitId = progressInfo?.unit_id ?: -1
                JLog.d("LessonPassFragment", "${courseType.title}:$currentUnitId")

                // True when the stored progress is past this catalogue's unit. For example,
                // progress unit 7 against catalogue unit 5 gives true, while missing progress
                // gives -1 and so false.
                val isPassAllCourseInfo = currentUnitId > (catalogEntity.unitInfo?.id ?: 0)
                val isPassCurUnitInfo = (progressInfo?.is_finish ?: 0).toBoolean()

                //最后一个单元
                val isLastUnitInfo = catalogEntity.unitInfo?.let { it.is_end.toBoolean() } ?: false
                //最后一个等级
                val isLastLevel = catalogEntity.levelInfo?.let { it.is_end.toBoolean() } ?: false
                mFragList.add(LessonPassFragment.newInstance(isPassAllCourseInfo,
                        isLastUnitInfo,
                        isLastLevel,
                        isPassCurUnitInfo,
                        coursePass,
                        catalogEntity.courseInfo,
                        catalogEntity.levelInfo,
                        catalogEntity.unitInfo))
            } else if (unit.themeInfo.id == -10085L) {
                //免费学习的考试卷
                mFragList.add(FreeLessonPassFragment.newInstance(courseInfo, needMarginBottom = false))
            } else {
                // After a star update the topic passed on is the first under-2-star topic found
                // above; otherwise it is the unlock event's topic, and 0 when neither exists.
                val nextTopicId = if (unLockEvent.showUpdateStar) firstTopicListInfo?.topicInfo?.id
                        ?: 0 else unLockEvent.nextTopicInfo?.topic_id ?: 0
                // The catalogue's course, level and unit must be non-null here or this throws;
                // only the part and theme vary from page to page.
                val category = LessonCategory(
                        courseInfo = catalogEntity.courseInfo!!,
                        levelInfo = catalogEntity.levelInfo!!,
                        unitInfo = catalogEntity.unitInfo!!,
                        partInfo = unit.partInfo,
                        themeInfo = unit.themeInfo
                )
                val doGone = unLockEvent.showUpdateStar
                JLog.e("showUpdateStar", "nextTopicId:$nextTopicId")
                mFragList.add(LessonGoingFragment.newInstance(unit, category, nextTopicId, doGone))
            }
        }
        // 如果这里存在导学课相关的字段 则展示
        if (catalogEntity.courseInfo != null && catalogEntity.courseInfo?.details != null
                && catalogEntity.courseInfo?.details?.isNotEmpty()!!
                && catalogEntity.levelInfo != null
                && catalogEntity.levelInfo!!.level == 1) {
            // The guide page goes first, and a matching tab entry with theme id -1 is inserted at
            // index 0 of unitlist so that tabs and pages stay aligned.
            mFragList.add(0, LessonGuideFragment.newInstance(catalogEntity.courseInfo!!))

            if (unitlist != null) {
                // Reuses the first unit's part info, or PartInfo(12, "") when there is no unit.
                val navigation = unitlist.firstOrNull()?.partInfo ?: PartInfo(12, "")
                val theme = ThemeInfo(-1, -1, "导学课")
                unitlist.add(0, UnitListEntity(navigation, theme, mutableListOf()))
            }
        }

        // A new adapter is built on each rebuild, backed by mFragList and the child fragment
        // manager.
        lessonPagerAdapter = ViewPagerStateAdapter(childFragmentManager, mFragList)
        requireView().findViewById<ViewPager>(R.id.viewpager).pageMargin = ConvertUtils.dp2px(12f)
        // Keeps up to three pages on each side of the current one alive.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = lessonPagerAdapter
        CommonNavigator(context).apply {
            // Pads the tab strip by half the screen width on each side.
            rightPadding = UIUtil.getScreenWidth(context) / 2
            leftPadding = UIUtil.getScreenWidth(context) / 2
            adapter = CourseTabAdapter(requireView().findViewById<ViewPager>(R.id.viewpager), unitlist)
            requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = this
        }
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magicIndicator), requireView().findViewById<ViewPager>(R.id.viewpager))

        // Picks the target theme: the first under-2-star theme after a star update, otherwise the
        // unlock event's topic. Its index in unitlist, which already includes the guide entry, is
        // the page index because both lists are aligned; with no match the pager keeps its current
        // page.
        var result = if (unLockEvent.showUpdateStar) firstThemeInfo else unLockEvent.nextTopicInfo
        result?.let { themeInfo ->
            val item = unitlist?.firstOrNull { it.themeInfo.id == themeInfo.theme_id }
            if (item != null) {
                val index = unitlist!!.indexOf(item)
                requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = index
            }
        }
    }

    /**
     * An event that carries nextTopicInfo replaces the current one. A bare event falls back to the
     * cached last lesson's category, which may be null. Either way the catalogue is fetched again.
     */
    @Subscribe
    fun onReceiveEvent(event: UnLockEvent) {
        if (event.nextTopicInfo != null) {
            mUnLockEvent = event
        } else {
            //获取缓存的课程
            val lastLesson = LessonCacheManager.getLastLearnLesson(courseInfo)
            mUnLockEvent = UnLockEvent(UnlockTopicInfo(lastLesson?.category))
        }
        getCourseList(mUnLockEvent)
    }

    /**
     * Marks the current event so that the next rebuild jumps to the first under-2-star topic and
     * passes doGone true to the unit pages.
     */
    @Subscribe
    fun onReceiveEvent(event: UpdateStarEvent) {
        mUnLockEvent.showUpdateStar = true
        getCourseList(mUnLockEvent)
    }

    /**
     * Clears the flag without fetching, so the following rebuild targets nextTopicInfo again.
     */
    @Subscribe
    fun onReceivedEvent(event: OnClickTopicEvent) {
        mUnLockEvent.showUpdateStar = false
    }

    @Subscribe
    fun onReceiveChangeCourseEvent(event: ChangeCourseEvent) {
        // courseInfo must change before initUnLockEvent, which reads progress for it; it is also
        // stored in arguments so a recreated fragment restores the new course in onCreate.
        this.courseInfo = event.courseInfo
        arguments?.putParcelable("lesson_courseInfo", courseInfo)
        JLog.e("ChangeCourseEvent", "LessonFragment")
        initUnLockEvent()
        getCourseList(mUnLockEvent)
        checkCourseState()
    }

    /**
     * Does nothing when courseInfo or its id is null. The request sends the event's unit id, which
     * may be null, and is disposed on DESTROY.
     */
    private fun getCourseList(unLockEvent: UnLockEvent) {
        courseInfo?.id?.let {
            LessonModel.courseList(it, unLockEvent.nextTopicInfo?.unit_id)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<LessonCatalogEntity>(getProgressDialog(false)) {
                        override fun onSuccess(data: LessonCatalogEntity) {
                            // With one unit or none, the title is the course title only; otherwise
                            // it joins the course, level and unit titles with ∙.
                            if ((data.unitNumberInfo?.number ?: 0) <= 1) {
                                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = data.courseInfo?.title.toString()
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = "${data.courseInfo?.title} ∙ ${data.levelInfo?.title} ∙ ${data.unitInfo?.title}"
                            }
                            // Uses the event that started this request, not whatever mUnLockEvent
                            // holds when the reply arrives.
                            initData(data, unLockEvent)
                        }

                        override fun onApiError(exception: APiException?) {
                            // For courses other than STANDARD, an API error with code 405 calls
                            // context.finish(); the base handler runs in every case.
                            if (courseType != CourseType.STANDARD) {
                                if (exception != null && exception.code == 405) {
                                    context.finish()
                                }
                            }
                            super.onApiError(exception)
                        }
                    })
        }
    }

    companion object {
        /**
         * The argument keys must match the ones onCreate reads.
         */
        fun newInstance(courseType: CourseType, courseInfo: CourseInfo?, isFreeLearn: Boolean = false): LessonFragment {
            val fragment = LessonFragment()
            val bundle = Bundle()
            bundle.putInt("data", courseType.id)
            bundle.putParcelable("lesson_courseInfo", courseInfo)
            bundle.putBoolean("isFreeLearn", isFreeLearn)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs on every resume, so the check-in prompt is reconsidered each time the page returns.
     */
    override fun onResume() {
        super.onResume()
        needRemindCheckin()
    }

    /**
     * Reads a JSON map of yyyy-MM-dd strings to Boolean, stored per course type. When today's key
     * is not true, or nothing is stored, it asks the server for study data. Other course types
     * read "", so they always query.
     */
    fun needRemindCheckin() {
        val format = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
        val date = Date()

        JLog.d("DEV date = ${format.format(date)}")
        val stringPre = if (courseType == CourseType.STANDARD)
            EasyPreference.get(context, "last_checkin_prompt").getString("last_checkin_date_standard", "")
        else if (courseType == CourseType.MORNING_READING)
            EasyPreference.get(context, "last_checkin_prompt").getString("last_checkin_date_special", "")
        else
            ""
        if (stringPre.isNotEmpty()) {
            val gson = Gson()
            val listType = object : TypeToken<Map<String, Boolean>>() {}.type
            val lastMap = gson.fromJson(stringPre, listType) as Map<String, Boolean>
            if (lastMap[format.format(date)] != true)
                getStudyData()
        } else
            getStudyData()
    }

    /**
     * Fetches the study time and opens CheckInActivity once it reaches the course type's limit. It
     * then stores today as prompted, so needRemindCheckin skips the fetch until the date changes.
     */
    fun getStudyData() {
        UserModel.getStudyData(courseType.id, "DocardInfo")
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<ResultStudyData>() {
                    override fun onSuccess(data: ResultStudyData) {
                        val commonConfig = CommonConfigManager.getCommonConfig(context)
                        // Limits are config values divided by 60. With no config, STANDARD gets
                        // 1800 / 60 = 30 and MORNING_READING gets 1200 / 60 = 20. Other types get
                        // 0 and nothing is stored for them, so their check repeats on each resume.
                        val limitTime = when (courseType) {
                            CourseType.STANDARD -> {
                                (commonConfig?.globalConfigInfo?.ishow_limit_time
                                        ?: 1800) / 60
                            }
                            CourseType.MORNING_READING -> {
                                (commonConfig?.globalConfigInfo?.exclusive_limit_time
                                        ?: 1200) / 60
                            }
                            else -> {
                                0
                            }
                        }
                        if (getStudyTime((data.docardInfo?.study_time ?: 0).toLong()) >= limitTime) {
                            CheckInActivity.start1(context, courseInfo)
                            if (courseType == CourseType.STANDARD)
                                // The stored map holds only today's date and replaces any earlier
                                // entry.
                                EasyPreference.get(context, "last_checkin_prompt")
                                        .addString("last_checkin_date_standard",
                                                Gson().toJson(mapOf(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) to true)))
                                        .commit()
                            else if (courseType == CourseType.MORNING_READING)
                                EasyPreference.get(context, "last_checkin_prompt")
                                        .addString("last_checkin_date_special",
                                                Gson().toJson(mapOf(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) to true)))
                                        .commit()
                        }
                    }
                })
    }

    /**
     * Asks the server how the catalogue button should behave for this course; the subscription
     * ends at DESTROY_VIEW.
     */
    fun checkCourseState() {
        StudyModel.checkCourseState(courseType, courseInfo?.id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<CourseCheckEntity>() {
                    override fun onSuccess(t: CourseCheckEntity?) {
                        val unitNum = t?.courseCheckBtnInfo?.unit_num ?: 0
                        val otherCourseMenu = t?.courseCheckBtnInfo?.other_course_status
                                ?: false
                        // With more than one unit, the button reads 目录, an intro overlay keyed
                        // key_intro_standard_course points at it, and a click opens
                        // LessonContentsActivity with otherCourseMenu.
                        if (unitNum > 1) {
                            requireView().findViewById<TextView>(R.id.btn_catalog).text = "目录"
                            materialIntroView = MaterialIntroView.Builder(context)
                                    .enableDotAnimation(false)
                                    .setFocusGravity(FocusGravity.CENTER)
                                    .setFocusType(Focus.MINIMUM)
                                    .setDelayMillis(200)
                                    .setImageViewIcon(R.drawable.ic_intro_catalog)
                                    .enableFadeAnimation(true)
                                    .performClick(true)
                                    .dismissOnTouch(true)
                                    .setInfoText("秀儿提醒你，\n可以点击这里切换之前的单元课程哦~")
                                    .setTarget(requireView().findViewById<TextView>(R.id.btn_catalog))
                                    .setFocusType(Focus.MINIMUM)
                                    .setShape(ShapeType.CIRCLE)
                                    .setUsageId("key_intro_standard_course")
                                    .show()
                            requireView().findViewById<TextView>(R.id.btn_catalog).setOnClickListener {
                                LessonContentsActivity.start(context, courseType, courseInfo, otherCourseMenu)
                            }
                        } else if (otherCourseMenu) {
                            // With one unit but other courses available, the button asks the host
                            // to load its course list and then opens the host's drawer on click.
                            requireView().findViewById<TextView>(R.id.btn_catalog).text = "切换课程"
                            //开启课程切换侧边栏
                            var studyMenuActivity: StudyMenuActivity? = null
                            // Wiring happens only when getContext() is a StudyMenuActivity or
                            // context is null; in the null case the as? cast gives null and the
                            // click does nothing.
                            if ((context == null) || (getContext() is StudyMenuActivity)) {
                                studyMenuActivity = (getContext() as? StudyMenuActivity)
                                studyMenuActivity?.getCourseList()
                                requireView().findViewById<TextView>(R.id.btn_catalog).setOnClickListener {
                                    if ((context == null) || (getContext() is StudyMenuActivity)) {
                                        studyMenuActivity?.openDrawer()
                                    }
                                }
                            }
                        } else {
                            // In any other case the text and listener are cleared, so a button set
                            // up by an earlier reply stops acting.
                            requireView().findViewById<TextView>(R.id.btn_catalog).text = null
                            requireView().findViewById<TextView>(R.id.btn_catalog).setOnClickListener(null)
                        }
                    }
                })
    }

    override fun onDestroyView() {
        // Pairs with the registration in initLogic, so no events reach this fragment after its
        // view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        JLog.e("standardCourseRunnable", "onDestroyView")
    }
}
