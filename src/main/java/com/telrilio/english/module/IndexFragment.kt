/*
 * Builds the home tab from a looping image banner, a fixed three-item function grid, a featured
 * course card, a recommended-course list and up to three recommended word books. onViewCreated
 * wires the views and adapters, and getData then fires the banner and index-course requests.
 * Pull-to-refresh and the pay, login and study-plan events repeat the course request. Each
 * course-list response refills mHotCourseList and both adapters, and when a featured course exists
 * it starts a discount lookup that decides where the card's click targets lead. Clicks on banners,
 * courses and word books go to study screens, web pages, mini programs or other tabs, often after
 * a further check of the user's camp status. Requests whose callbacks update views are bound to
 * DESTROY_VIEW.
 */
package com.telrilio.english.module

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.bigkoo.convenientbanner.ConvenientBanner
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeStudyPlanEvent
import com.telrilio.english.event.ChangeTabEvent
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.event.LoginActivitySuccessEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.common.bean.FirstDiscountEntity
import com.telrilio.english.module.group.GroupModel
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.lesson.model.LessonModel
import com.telrilio.english.module.listening.FreeLessonDialog
import com.telrilio.english.module.study.CourseEntity
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.Banner
import com.telrilio.english.module.study.bean.IndexEntity
import com.telrilio.english.module.user.bean.UserEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.module.word.WordBookActivity
import com.telrilio.english.module.word.WordBookDetailActivity
import com.telrilio.english.module.word.bean.WordActivity
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.module.study.gotoMiniApp
import com.telrilio.english.module.study.gotoWordExamMiniApp
import com.telrilio.english.utils.appendGroupMiniAppParam
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.getBuyLessonUrl
import com.telrilio.english.utils.getSevenDiscountPath
import com.telrilio.english.utils.loadRound
import com.telrilio.english.utils.setClipViewCornerRadius
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.BaseItemDecoration
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.RxjavaUtils
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.viewpager.transforms.AlphaAndScalePageTransformer
import com.melmemex.widget.SwipeLayout
import com.melmemex.widget.ViewPagerIndicator
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IndexFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated. initBannerView, getBanner, onResume and onPause all read it, so
     * they depend on the view having been created first.
     */
    private lateinit var bannerView: ConvenientBanner<Banner>

    /**
     * Created by initHotCourse. Each course-list response replaces its data wholesale, and
     * onReceivedEvent searches that data for the course to open.
     */
    private lateinit var hotCourseAdapter: HotCourseAdapter

    /**
     * Holds at most three word books per response, because getCourseList caps the list. Item
     * clicks read the book back from it by position.
     */
    private lateinit var recommendWordbookAdapter: RecommendWordbookAdapter

    /**
     * Holds at most one entry: the first hot course of the latest index response.
     * handleOnClickStandardCourse searches it for course id 1 and falls back to a locally built
     * CourseInfo when that course is absent.
     */
    var mHotCourseList: ArrayList<CourseEntity> = arrayListOf()

    /**
     * Handles of the two requests that getData repeats. Each subscriber's onSubscribe stores its
     * handle so a refresh can dispose the previous banner and course-list requests before starting
     * new ones.
     */
    private var bannerDisposable: Disposable? = null
    private var courseListDisposable: Disposable? = null

    /**
     * Set only when the host is MainActivity. The study-plan event, the unknown-route banner
     * fallback and the current-word-book click all use it, and reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainActivity: MainActivity

    /**
     * Captures the host activity before any view exists, so it is available to the event handlers
     * registered later in onViewCreated.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }


    /**
     * Registers with EventBus here and unregisters in onDestroyView, so each view lifetime holds
     * exactly one registration. The init calls create the adapters before getData runs, because
     * the response callbacks write into those adapters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        bannerView = view.findViewById(R.id.bannerView)
        bannerView.setClipViewCornerRadius(ConvertUtils.dp2px(4f))
        // Pull-to-refresh reruns getData, which first disposes any in-flight banner and
        // course-list requests. The spinner is cleared in getCourseList's onLoadFinish.
        requireView().findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getData()
                }

            }
        )
        initFunctions() // 主要功能列表
        initHotCourse() // 热门课程
        initBannerView(bannerView.viewPager)  // Banner图
        initRecommendWordbook()// 推荐词库
        getData()
    }

    /**
     * Shapes the banner's ViewPager so neighbouring pages peek in at the sides. Clipping is turned
     * off on the banner, the pager and the pager's parent, pages are separated by a
     * dimension-resource margin, and the transformer changes their alpha and scale during swipes.
     */
    private fun initBannerView(viewPager: ViewPager) {
        viewPager.setPageTransformer(false, AlphaAndScalePageTransformer())
        bannerView.setClipChildren(false)
        viewPager.setClipChildren(false)
        // 设置banner view高宽比
        val params = viewPager.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val displayInfo = DisplayUtil.getDisplayInfo(context)
        // Width is 323/375 of the display width, and height keeps a 329:135 ratio to it. For a
        // 1080-pixel display, 1080*323/375 gives a width of 930, and 930/329*135 gives a height of
        // about 381 after truncation.
        val width = (displayInfo.width * 323 / 375).toFloat()
        val height = width / 329 * 135
        params.width = width.toInt()
        params.height = height.toInt()
        viewPager.layoutParams = params

        // Keeps up to five pages on each side of the current one alive, so the peeking neighbours
        // are already laid out when a swipe starts.
        viewPager.offscreenPageLimit = 5
        (viewPager.parent as ViewGroup).setClipChildren(false)
        viewPager.pageMargin =
            context.resources.getDimension(R.dimen.viewpager_margin_learn_word).toInt()
    }

    /**
     * Disposal comes first, so a refresh never leaves two banner requests or two course-list
     * requests alive at the same time.
     */
    private fun getData() {
        disposableAllRequest()
        getBanner()
        getCourseData()
    }

    /**
     * Public entry reused by the pay, login and study-plan events and after a free course is
     * activated. It reloads only the course sections, never the banner.
     */
    fun getCourseData() {
        // 已购优课程、推荐课程请求
        getCourseList()
    }

    private fun disposableAllRequest() {
        RxjavaUtils.disposableRequest(bannerDisposable)
        RxjavaUtils.disposableRequest(courseListDisposable)
    }

    /**
     * Opens the study screen for a course already present in the recommended list, as neither free
     * nor shared. Id 1 is skipped, and an id missing from the adapter's data does nothing.
     */
    @Subscribe
    fun onReceivedEvent(goStudyEvent: GoStudyEvent) {
        if (goStudyEvent.courseId != 1) {
            val course = hotCourseAdapter.data.find { it.courseInfo?.id == goStudyEvent.courseId }
            course?.courseInfo?.let {
                gotoStudy(
                    CourseType.parse(it.series_id),
                    it,
                    course.coursePackageInfo,
                    isFreeLearn = false,
                    isShare = false
                )
            }
        }
    }

    /**
     * A payment can change buy and discount state, which decides the card's actions, so the course
     * sections are reloaded.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        getCourseData()
    }

    /**
     * Shares its name with the PayEvent handler, but EventBus picks the handler by parameter type,
     * so this one runs only for LoginActivitySuccessEvent.
     */
    @Subscribe
    fun onReceivedPayEvent(event: LoginActivitySuccessEvent) {
        getCourseData()
    }


    // 接收切换底部导航
    @Subscribe
    fun onReceiveEvent(changeStudyPlanEvent: ChangeStudyPlanEvent) {
        // Switches the host to the word tab before reloading course data, which requires
        // mainActivity to be set.
        mainActivity.changeTab(R.id.navigation_word)
        getCourseData()
    }


    /**
     * Requests banners with argument 1 and rebuilds the carousel from the result. The whole banner
     * block is hidden when the list is null or empty, because a null response gives a size of 0.
     */
    private fun getBanner() {
        CommonModel.commApi.getBanner(1)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ListEntity<Banner>>() {
                override fun onSuccess(bannerEntity: ListEntity<Banner>?) {
                    val lists = bannerEntity?.getLists()
                    val size = lists?.size ?: 0
                    requireView().findViewById<ConstraintLayout>(R.id.layout_banner)
                        .switchVisible(size > 0)
                    // The indicator stays hidden but is still bound to the pager with the current
                    // page count.
                    requireView().findViewById<ViewPagerIndicator>(R.id.indicator)
                        .switchVisible(false)
                    requireView().findViewById<ViewPagerIndicator>(R.id.indicator)
                        .setViewPager(bannerView.viewPager, size)
                    // Looping is enabled only with two or more pages, so a single banner stays
                    // still.
                    bannerView.setCanLoop(size > 1)
                    // Every page uses ImageBannerViewHolder. A click looks the banner up by
                    // position in the same list and forwards it together with its position.
                    bannerView
                        .setPages(
                            { ImageBannerViewHolder(bannerView.viewPager) },
                            lists
                        )
                        .setOnItemClickListener { position ->
                            lists?.get(position)?.let { onClickBannerItemClick(it, position) }
                        }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    bannerDisposable = d
                }
            })
    }

    /**
     * Does nothing when bannerInfo is null. Otherwise every click first reports the banner's
     * activityInfo to GroupModel.groupBuyStatistics with 1, then dispatches on type. Types other
     * than 1 and 2 stop after the report.
     */
    internal fun onClickBannerItemClick(banner: Banner, position: Int) {
        banner.bannerInfo?.let {
            val activityInfo = banner.activityInfo
            GroupModel.groupBuyStatistics(activityInfo, 1)
            when (it.type) {
                1 -> {//1:小程序，2:H5，3:articles，4:topics
                    val miniAppId = it.miniAppId
                    val url = it.jump_url
                    // Without a mini program id, jump_url is treated as an in-app route. The four
                    // known routes start the course check, switch tabs or load the word-plan
                    // activity. Any other non-empty value shows the host's update reminder dialog.
                    if (miniAppId.isNullOrEmpty()) {
                        if (url.isNullOrEmpty()) {
                            return
                        }
                        when (url) {
                            "ishow/learninglist" -> {//标准课程
                                checkHasCourse()
                            }
                            "ishow/learningoverview" -> {//口语课
                                EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                            }
                            "wordbook/activity" -> {
                                getWordActivity()
                            }
                            "wordbook/index" -> {
                                EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_word))
                            }
                            else -> {//后续给的url均不做区分
                                mainActivity.showRemindUpdateDialog()
                            }
                        }
                    } else if (!url.isNullOrEmpty()) {
                        gotoMiniApp(
                            context,
                            MiniAppInfo(miniAppId, url.appendGroupMiniAppParam(activityInfo?.id))
                        )
                    }
                }

                2 -> {
                    // Web banners get the token and user id appended to jump_url before the page
                    // opens.
                    val jumpUrl = it.jump_url
                    // H5, if jump_url is not null and not empty, then open it.
                    if (!jumpUrl.isNullOrEmpty()) {
                        // Open H5
                        WebViewActivity.start(context, jumpUrl.appendTokenAndUserId())
                    }
                }
            }
        }
    }

    // 查看词汇计划活动状态
    private fun getWordActivity() {
        // Fetches the word-plan activity while showing a progress dialog. The page opens, with the
        // activity id added as an id query parameter, only for status 1 or 2. A missing activity
        // defaults to status 0 and opens nothing.
        WordModel.wordApi.getWordActivity()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(
                object : BaseSubscriber<WordActivity>(getProgressDialog(false)) {
                    override fun onSuccess(bean: WordActivity?) {
                        val wordActivity = bean?.wordplanActivityInfo
                        val status = wordActivity?.status ?: 0
                        val id = wordActivity?.id ?: 0
                        if (status == 1 || status == 2) {//1：未开始 2：进行中 3：已结束
                            val path =
                                "${Constant.StaticHtml.WORD_ACTIVITY.appendTokenAndUserId()}&id=$id"
                            WebViewActivity.start(context, path)
                        }
                    }
                }
            )
    }

    // 检查是否购买标准课程
    fun checkHasCourse() {
        // Loads the user's courses with argument 1 and reports whether any entry has course id 1.
        // A null response or a null list counts as not bought.
        StudyModel.studyApi.getMyCourseList(1)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ListEntity<CourseEntity>>() {
                override fun onSuccess(t: ListEntity<CourseEntity>?) {
                    val list =
                        t?.getLists()?.filter { entity -> entity?.courseInfo?.id == 1 } ?: listOf()
                    handleOnClickStandardCourse(hasCourse = list.isNotEmpty())
                }
            })
    }


    /**
     * Both branches first fetch the camp status and send the joined-but-not-received case to the
     * speak tab. Only otherwise does the click reach the course or the purchase page.
     */
    fun handleOnClickStandardCourse(hasCourse: Boolean) {
        if (hasCourse) {//购买了标准课程，判断训练营状态
            // 请求训练营状态
            UserModel.getUserSignActivityInfo()
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<UserEntity>() {
                    override fun onSuccess(t: UserEntity?) {
                        val userSignActivityInfo = t?.userSignActivityInfo
                        val userActivityStatus = userSignActivityInfo?.user_activity_status.toBoolean()
                        val isReceive = userSignActivityInfo?.is_receive.toBoolean()
                        // 如果已参加训练营但未领取营服
                        if (userActivityStatus && !isReceive) {
                            EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                        } else {
                            // Prefers the CourseInfo from the latest index response. If the
                            // featured course is not id 1, or no response has arrived yet, a
                            // locally built CourseInfo with id 1 is used instead.
                            val courseEntity = mHotCourseList.find { it.courseInfo?.id == 1 }
                            if (courseEntity == null) {
                                CourseInfo(
                                    1, "爱秀课", 0, null, null, 0, 1, 2, 1, null, 0, null, null, 0L
                                ).also {
                                    StudyMenuActivity.start(
                                        context,
                                        CourseType.STANDARD,
                                        it
                                    )
                                }
                            } else {
                                StudyMenuActivity.start(
                                    context,
                                    CourseType.STANDARD,
                                    courseEntity.courseInfo
                                )
                            }
                        }
                    }
                })
            // Returning here means the not-bought branch below runs only when hasCourse is false.
            return
        }
        //没有购买标准课程，检查训练营状态
        UserModel.getUserSignActivityInfo()
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseSubscriber<UserEntity>() {
                override fun onSuccess(t: UserEntity?) {
                    val sign = t?.userSignActivityInfo
                    val userActivityStatus = sign?.user_activity_status.toBoolean()
                    val isReceive = sign?.is_receive.toBoolean()
                    // 如果已参加训练营但未领取营服
                    if (userActivityStatus && !isReceive) {
                        EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                    } else {
                        // Reached only when the course is not bought and the user was not
                        // diverted, so the purchase page from getBuyLessonUrl opens.
                        WebViewActivity.start(context, getBuyLessonUrl())
                    }
                }
            })
    }

    /**
     * 点击课程item
     */
    private fun onClickCourseItemClick(courseEntity: CourseEntity?) {
        // Ignores null entries and entries without courseInfo. Status 2 shows the not-open toast
        // before any buy check runs.
        if (courseEntity == null) {
            return
        }
        val courseInfo = courseEntity.courseInfo
        if (null != courseInfo) {
            if (courseInfo.status == 2) {
                ToastUtil.toast(context, "该课程暂未开放，敬请期待~")
                return
            }
            // 判断自己课程是否可学习
            val courseType = CourseType.parse(courseInfo.series_id)
            val coursePackageInfo = courseEntity.coursePackageInfo
            val topic_answer_form = courseInfo.topic_answer_form
            val courseBuyInfo = courseEntity.courseBuyInfo
            // Course id 1 is judged by buy_status. Any other course counts as bought only when
            // courseBuyInfo has a positive id, so a missing courseBuyInfo means not bought.
            val isBuy =
                if (courseInfo.id == 1) courseEntity.buy_status.toBoolean() else (courseBuyInfo?.id ?: 0) > 0
            when {
                // Only answer forms 1 to 3 can be opened. Bought courses go straight to study and
                // the rest enter the free-learning flow, while any other form shows the not-open
                // toast.
                topic_answer_form == 1 || topic_answer_form == 2 || topic_answer_form == 3 -> {
                    if (isBuy) {
                        gotoStudy(
                            courseType,
                            courseInfo,
                            coursePackageInfo,
                        )
                    } else {
                        handleFreeLearn(courseEntity)
                    }
                }

                else -> {
                    ToastUtil.toast(context, "该课程暂未开放，敬请期待~")
                }
            }
        }
    }

    /**
     * 激活免费课程
     *
     * @param courseType  课程类型
     * @param courseInfo  课程信息
     */
    private fun activeFreeCourse(
        courseType: CourseType,
        courseInfo: CourseInfo,
        packageInfo: CoursePackageInfo?,
        isShare: Boolean = false
    ) {
        // The course is activated only when the user taps the dialog's study action. On success
        // the course list is reloaded, the dialog is closed, a toast is shown and the study screen
        // opens in free-learning mode.
        val dialog = FreeLessonDialog()
        dialog.onClickGotoStudyListener = (object : FreeLessonDialog.OnClickGotoStudyListener {
            override fun onClickGotoStudy() {
                LessonModel.lessonApi.activeFreeCourse(courseInfo.id)
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(object : BaseSubscriber<Any?>() {
                        override fun onSuccess(t: Any?) {
                            getCourseData()
                            dialog.dismissAllowingStateLoss()
                            ToastUtil.toast(context, "领取成功")
                            gotoStudy(courseType, courseInfo, packageInfo, true)
                        }
                    })
            }
        })
        dialog.show(childFragmentManager, FreeLessonDialog.TAG)
    }

    /**
     * @param courseType  课程类型
     * @param courseInfo  课程信息
     * @param isFreeLearn 是否是免费学习
     */
    private fun gotoStudy(
        courseType: CourseType,
        courseInfo: CourseInfo,
        packageInfo: CoursePackageInfo?,
        isFreeLearn: Boolean = false,
        isShare: Boolean = false
    ) {
        // Passes every argument straight to StudyMenuActivity. Both flags default to false.
        StudyMenuActivity.start(context, courseType, courseInfo, packageInfo, isFreeLearn, isShare)
    }

    /**
     * 处理免费学习
     *
     * @param courseEntity
     */
    private fun handleFreeLearn(courseEntity: CourseEntity) {
        val courseInfo = courseEntity.courseInfo ?: return
        val courseType = CourseType.parse(courseInfo.series_id)
        val coursePackageInfo = courseEntity.coursePackageInfo

        // activationstatus tells whether the free course was already activated. Activated courses
        // open directly in free mode, and the others pass through the activation dialog first.
        val isFreeCourse = courseEntity.activationstatus.toBoolean()
        if (courseInfo.free_learning > 0) {// free_learning > 0 即是可免费学习
            if (isFreeCourse) {// 用户是否已经激活？
                gotoStudy(courseType, courseInfo, coursePackageInfo, true)
            } else {
                activeFreeCourse(courseType, courseInfo, coursePackageInfo)
            }
        } else {// 跳往购买免费课page
            when {
                courseType == CourseType.STANDARD -> {
                    EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                }
                else -> {
                    // A package without buy_url gives a null loadUrl, which is handed to
                    // WebViewActivity unchanged.
                    val loadUrl = coursePackageInfo?.buy_url?.appendTokenAndUserId()
                    WebViewActivity.start(context, loadUrl)
                }
            }
        }
    }

    /**首页推荐课程列表*/
    private fun getCourseList() {
        // Clears the card and button click listeners before the request. Until checkHasBuyCourse
        // installs new ones, tapping does nothing rather than acting on a stale discount state.
        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course)
            .setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.btn_try_standard_course).setOnClickListener(null)
        CommonModel.commApi
            .getCourseListAtIndex()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<IndexEntity>() {
                override fun onSuccess(t: IndexEntity?) {
                    // Only the first hot entry is kept. A null or empty hot list hides the
                    // featured card and skips the discount lookup.
                    mHotCourseList.clear()
                    val hotList = t?.indexcategory?.hot?.lists
                    val hotCourse = hotList?.getOrNull(0)
                    if (hotCourse != null) {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course)
                            .switchVisible(true)

                        mHotCourseList.add(hotCourse)
                        checkHasBuyCourse(hotCourse)
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course)
                            .switchVisible(false)
                    }
                    val courseList = t?.indexcategory?.recommend?.getLists()
                    // The recommended list may be null, in which case its section and the try
                    // button are hidden. The try button is also hidden when there is no featured
                    // course.
                    hotCourseAdapter.data = courseList
                    hotCourseAdapter.notifyDataChanged()

                    requireView().findViewById<ConstraintLayout>(R.id.layout_hot_course)
                        .switchVisible(!courseList.isNullOrEmpty())
                    requireView().findViewById<TextView>(R.id.btn_try_standard_course)
                        .switchVisible(!courseList.isNullOrEmpty() && hotCourse != null)
                    // word book
                    val wordbookList = t?.wordbookList
                    // Caps the word books at three. A list of five keeps the first three, a list
                    // of two keeps both, and an empty or null list hides the section.
                    val wordList = wordbookList?.subList(
                        0, if (wordbookList.size < 3) wordbookList.size else 3
                    )
                    if (!wordList.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_word_book)
                            .switchVisible(true)
                        recommendWordbookAdapter.data = wordList
                        recommendWordbookAdapter.notifyDataChanged()

                        // word book list 更多按钮点击
                        requireView().findViewById<TextView>(R.id.btn_more_word_course)
                            .setOnClickListener {
                                WordBookActivity.start(context, true)
                            }
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_word_book)
                            .switchVisible(false)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    courseListDisposable = d
                }

                // Stops the pull-to-refresh spinner once the subscriber reports that loading has
                // finished.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    requireView().findViewById<SwipeLayout>(R.id.swipeLayout)
                        .setRefreshing(false)
                }
            })
    }

    /**
     * Reads the first-discount state to set up the featured card. When the response or its data is
     * missing, all four values default to false or null, which leads to the not-bought path.
     */
    internal fun checkHasBuyCourse(hotCourse: CourseEntity) {
        CommonModel.commApi
            .getFirstDiscount()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<FirstDiscountEntity>() {
                override fun onSuccess(t: FirstDiscountEntity?) {
                    // 是否购买折扣礼包
                    val isBuy = t?.data?.is_buy ?: false
                    // 是否过期
                    val isOverdue = t?.data?.is_overdue ?: false
                    // 礼包卡片图片地址
                    val imageUrl = t?.data?.image_url
                    // 礼包课程包id
                    val packageId = t?.data?.course_package_id

                    // The image is shown in both outcomes; only its source and the click target
                    // differ.
                    requireView().findViewById<ImageView>(R.id.iv_recommend_course)
                        .switchVisible(true)
                    if (isBuy) {
                        // Shared by the button and the card. It checks the camp status, then
                        // either switches to the speak tab or opens the featured course as a
                        // standard course.
                        val handleGoto = {
                            UserModel.getUserSignActivityInfo()
                                .compose(RxSchedulerHelper.io_main())
                                .subscribe(object : BaseSubscriber<UserEntity>() {
                                    override fun onSuccess(t: UserEntity?) {
                                        val sign = t?.userSignActivityInfo
                                        val userActivityStatus = sign?.user_activity_status.toBoolean()
                                        val isReceive = sign?.is_receive.toBoolean()
                                        // 如果已参加训练营但未领取营服
                                        if (userActivityStatus && !isReceive) {
                                            EventBus.getDefault()
                                                .post(ChangeTabEvent(R.id.navigation_speak))
                                        } else {
                                            StudyMenuActivity.start(
                                                context,
                                                CourseType.STANDARD,
                                                hotCourse.courseInfo
                                            )
                                        }
                                    }
                                })
                        }
                        requireView().findViewById<TextView>(R.id.btn_try_standard_course)
                            .setOnClickListener {
                                handleGoto.invoke()
                            }
                        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course)
                            .setOnClickListener {
                                handleGoto.invoke()
                            }
                        // With the package bought, the card shows the hot course's own cover, and
                        // the expiry label follows is_overdue.
                        requireView().findViewById<ImageView>(R.id.iv_recommend_course)
                            .loadRound(
                                hotCourse.cover_image,
                                R.drawable.banner_fail_image,
                                context.resources.getDimension(R.dimen.image_corner).toInt()
                            )
                        if (isOverdue) {
                            requireView().findViewById<TextView>(R.id.layout_expiry)
                                .switchVisible(true)
                        } else {
                            requireView().findViewById<TextView>(R.id.layout_expiry)
                                .switchVisible(false)
                        }
                    } else {
                        // Not bought: both click targets open the page from getSevenDiscountPath
                        // for course_package_id, the card shows the package's image_url, and the
                        // expiry label stays hidden.
                        val sevenDiscountPath = getSevenDiscountPath(packageId)
                        val gotoBuyDiscount = {
                            WebViewActivity.start(context, sevenDiscountPath)
                        }
                        requireView().findViewById<TextView>(R.id.btn_try_standard_course)
                            .setOnClickListener {
                                gotoBuyDiscount.invoke()
                            }
                        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course)
                            .setOnClickListener {
                                gotoBuyDiscount.invoke()
                            }
                        requireView().findViewById<TextView>(R.id.layout_expiry).switchVisible(false)
                        requireView().findViewById<ImageView>(R.id.iv_recommend_course)
                            .loadRound(
                                imageUrl,
                                R.drawable.banner_fail_image,
                                context.resources.getDimension(R.dimen.image_corner).toInt()
                            )
                    }
                }
            })
    }

    /**
     * Shows three menu entries in a three-column grid. A click switches on the entry's id rather
     * than its position, so the third cell, id 4, opens the discount web page with the token and
     * user id.
     */
    private fun initFunctions() {
        requireView().findViewById<RecyclerView>(R.id.rv_functions)
            .layoutManager = GridLayoutManager(context, 3)
        val functions = arrayListOf(
            IndexMenu(1, R.drawable.ic_index_menu1, "测测英语水平"),
            IndexMenu(2, R.drawable.ic_index_menu2, "测测词汇量"),
            IndexMenu(4, R.drawable.ic_index_menu4, "活动专区")
        )
        val menuAdapter = IndexFuncAdapter(functions).apply {
            // 功能菜单item点击
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                    when ((data[i] as IndexMenu).id) {
                        1 -> {
                            MyExamActivity.start(context)
                        }
                        2 -> {
                            gotoWordExamMiniApp(context)
                        }
                        4 -> {
                            // get token and user, then append to url.
                            WebViewActivity.start(
                                context,
                                Constant.StaticHtml.DISCOUNT.appendTokenAndUserId()
                            )
                        }
                    }

                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.rv_functions).adapter = menuAdapter
    }

    /**
     * Shows the word books in a three-column grid with a 10 dp item decoration. A book whose
     * status marks it current switches to the word tab, and any other book opens its detail
     * screen. A book without status info counts as not current.
     */
    private fun initRecommendWordbook() {
        requireView().findViewById<RecyclerView>(R.id.list_word_book).layoutManager =
            GridLayoutManager(context, 3)
        recommendWordbookAdapter = RecommendWordbookAdapter()

        // 推荐词库item点击
        recommendWordbookAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View, position: Int) {
                recommendWordbookAdapter.getItem(position)?.let { book ->
                    val isCurrent = book.wordbookStatusInfo?.let { info -> info.isCurrent.toBoolean() } ?: false
                    if (isCurrent) {
                        mainActivity.changeTab(R.id.navigation_word)
                    } else {
                        WordBookDetailActivity.start(context, book)
                    }
                }
            }
        })
        val itemDecoration =
            BaseItemDecoration(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(0f), 0)
        requireView().findViewById<RecyclerView>(R.id.list_word_book)
            .addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.list_word_book).adapter =
            recommendWordbookAdapter

    }

    /**
     * Shows the recommended courses in a vertical list with a 12 dp item decoration. A click
     * passes the item at that position to onClickCourseItemClick, which returns early on null.
     */
    private fun initHotCourse() {
        requireView().findViewById<RecyclerView>(R.id.rv_course_hot).layoutManager =
            LinearLayoutManager(context)
        hotCourseAdapter = HotCourseAdapter()

        // hot course item click
        hotCourseAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                onClickCourseItemClick(hotCourseAdapter.getItem(i))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_course_hot)
            .addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(12f)))
        requireView().findViewById<RecyclerView>(R.id.rv_course_hot).adapter = hotCourseAdapter
    }

    override fun onResume() {
        super.onResume()
        // Auto-scrolls the banner every 4000 ms while the fragment is resumed; onPause stops it.
        bannerView.startTurning(4000)
    }

    override fun onPause() {
        super.onPause()
        bannerView.stopTurning()
    }

    override fun onDestroyView() {
        // Matches the register call in onViewCreated. EventBus throws when the same subscriber
        // registers twice, so a recreated view depends on this unregister.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_index
}
