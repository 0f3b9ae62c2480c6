/*
 * Builds the word-study home screen from independent network requests: index data (tips strip,
 * current wordbook, today's counts, share prompt and action buttons), the school ranking, a
 * promotional banner and, when that banner points at it, the word activity card. Every request is
 * bound to DESTROY_VIEW, so no callback touches the synthetic views after the view is torn down.
 * Reloads come from swipe-to-refresh, EventBus events and onResume once the saved study progress
 * belongs to a day that has ended. EventBus registration is paired with the view lifecycle:
 * registered in onViewCreated and unregistered in onDestroyView.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeSchoolEvent
import com.telrilio.english.event.ChangeStudyPlanEvent
import com.telrilio.english.event.ChangeTabEvent
import com.telrilio.english.event.PayWordEvent
import com.telrilio.english.event.UpdateWordProgress
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.study.RankActivity
import com.telrilio.english.module.study.RankAdapter
import com.telrilio.english.module.study.RankType
import com.telrilio.english.module.study.bean.Banner
import com.telrilio.english.module.study.bean.BannerInfo
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.gotoMiniApp
import com.telrilio.english.module.word.bean.TodayStudyInfo
import com.telrilio.english.module.word.bean.WordActivity
import com.telrilio.english.module.word.bean.WordBookProgress
import com.telrilio.english.module.word.bean.WordIndexEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.loadImage
import com.telrilio.english.utils.loadRound
import com.telrilio.english.utils.toBoolean
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_word_main.*

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 单词主页
 */
class WordMainFragment : BaseFragment() {

    /**
     * Kept in a field only so onDestroyView can dismiss a dialog that is still showing.
     */
    private var learnMoreWordDialog: MaterialDialog? = null
    /**
     * Assigned only when the host is MainActivity; it is read in handleOnClickBanner's
     * unknown-route branch, and reading a lateinit property that was never assigned throws.
     */
    private lateinit var mainActivity: MainActivity
    /**
     * Must be created by initSchoolRank before any getSchoolRank reply arrives, since onSuccess
     * writes into it.
     */
    private lateinit var schoolRankAdapter: RankAdapter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }

    /**
     * initSchoolRank runs before getSchoolRank so the adapter exists when the ranking reply lands.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        swipeLayout.setOnRefreshListener { getData() }
        initSchoolRank()
        getSchoolRank()
        getBanner()
        // onResume always follows on first display and loads the index itself when isNeedRefresh
        // is true, so skipping it here means exactly one index request in either case.
        if (!isNeedRefresh()) {
            getIndexData()
        }
        btn_join_school.setOnClickListener { SearchSchoolActivity.start(requireContext()) }
        btn_show_more_school_rank.setOnClickListener {
            RankActivity.start(requireContext(), 3, "王者高校榜", CourseType.UNKNOWN, null)
        }
        btn_add_study_plan.setOnClickListener {
            WordBookActivity.start(requireContext(), false)
        }
    }

    /**
     * Used by swipe-to-refresh; only the index request's onLoadFinish turns the refresh spinner
     * off, so the ranking and banner replies can still arrive after it stops.
     */
    private fun getData() {
        getIndexData()
        getSchoolRank()
        getBanner()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_word_main
    }

    private fun initSchoolRank() {
        schoolRankAdapter = RankAdapter(3, RankType.SCHOOL_WORD)
        list_school_rank.layoutManager = LinearLayoutManager(requireContext())
        list_school_rank.adapter = schoolRankAdapter
    }

    /**
     * Shows only the first banner in the returned list; an empty or missing list hides the
     * activity layout.
     */
    private fun getBanner() {
        CommonModel.commApi.getBanner(5)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ListEntity<Banner>>() {
                override fun onSuccess(bannerEntity: ListEntity<Banner>?) {
                    // Clears the previous click target first, so a reload that hides the layout or
                    // hands off to getWordActivity leaves no stale banner action behind.
                    layout_activity.setOnClickListener(null)
                    val bannerInfo = bannerEntity?.lists?.firstOrNull()?.bannerInfo
                    if (bannerInfo != null) {
                        iv_activity_cover.loadRound(
                            bannerInfo.image_path,
                            R.drawable.activity_fail_image,
                            requireContext().resources.getDimension(R.dimen.image_corner).toInt()
                        )
                        // This one banner kind is handed to getWordActivity, which decides
                        // visibility and the click action from the activity's status; the cover
                        // image is still loaded above.
                        if (bannerInfo.type == 1 && bannerInfo.jump_url == "wordbook/activity") {
                            getWordActivity()
                        } else {
                            layout_activity.switchVisible(true)
                            layout_activity.setOnClickListener { handleOnClickBanner(bannerInfo) }
                        }
                    } else {
                        layout_activity.switchVisible(false)
                    }
                }

                // Errors are ignored, so the activity layout keeps whatever state the previous
                // load left.
                override fun onApiError(apiException: APiException?) {

                }
            })
    }

    /**
     * Type 1 navigates inside the app or to a mini program, type 2 opens a web page with token and
     * user id appended, and any other type does nothing.
     */
    private fun handleOnClickBanner(bannerInfo: BannerInfo) {
        when (bannerInfo.type) {
            1 -> {
                val miniAppId = bannerInfo.miniAppId
                val jumpUrl = bannerInfo.jump_url
                // Without a mini app id the jump_url acts as an in-app route; an empty jump_url
                // makes the tap do nothing.
                if (miniAppId.isNullOrEmpty()) {
                    if (!jumpUrl.isNullOrEmpty()) {
                        when (jumpUrl) {
                            "wordbook/index" -> {
                                EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_word))
                            }
                            "ishow/learningoverview" -> {
                                EventBus.getDefault().post(ChangeTabEvent(R.id.navigation_speak))
                            }
                            "wordbook/activity" -> {
                                getWordActivity()
                            }
                            else -> {
                                // Any route not listed above is answered with the update reminder,
                                // which needs mainActivity to be set.
                                mainActivity.showRemindUpdateDialog()
                            }
                        }
                    }
                } else {
                    // A mini app id alone is not enough; the jump_url is required as the path
                    // inside the mini program.
                    if (!jumpUrl.isNullOrEmpty()) {
                        gotoMiniApp(requireContext(), MiniAppInfo(miniAppId, jumpUrl))
                    }
                }
            }
            2 -> {
                WebViewActivity.start(requireContext(), bannerInfo.jump_url.appendTokenAndUserId())
            }
        }


    }

    /**
     * Missing fields fall back to money 0, status 0, standardsDay 0, periods 1 and id 0; with
     * status 0 the card stays hidden. Example: periods 3, bonusPoolAmount 120 and standardsDay 21
     * show "单词领跑计划第3期", "当前奖金:120元" and "坚持21天，瓜分奖金池".
     */
    private fun getWordActivity() {
        WordModel.wordApi.getWordActivity()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<WordActivity>() {
                override fun onSuccess(t: WordActivity?) {
                    val activityUserInfo = t?.activityUserInfo
                    val money =
                        if (t == null || activityUserInfo == null) 0 else activityUserInfo.bonusPoolAmount
                    val activityInfo = t?.wordplanActivityInfo
                    val status = activityInfo?.status ?: 0
                    val standardsDays = activityInfo?.standardsDay ?: 0
                    val periods = activityInfo?.periods ?: 1
                    val actId = activityInfo?.id ?: 0
                    // Only statuses 1 and 2 show the card; every other status, including the
                    // default 0, hides it.
                    if (status == 1 || status == 2) {
                        layout_activity.switchVisible(true)
                        tv_activity_name.text = "单词领跑计划第${periods}期"
                        tv_current_total_money.text = "当前奖金:${money}元"
                        tv_standardsDay.text = "坚持${standardsDays}天，瓜分奖金池"

                        layout_activity.setOnClickListener {
                            // Repeated taps within the double-click window are dropped, keyed by
                            // this view's id, so one tap opens one page.
                            if (ButtonUtils.isFastDoubleClick(R.id.layout_activity)) {
                                return@setOnClickListener
                            }
                            // The activity id is appended after the token and user id; when the
                            // reply carried no activity info it is 0.
                            val url = "${Constant.StaticHtml.WORD_ACTIVITY.appendTokenAndUserId()}&id=$actId"
                            WebViewActivity.start(requireContext(), url)
                        }
                    } else {
                        layout_activity.switchVisible(false)
                    }
                }
            })
    }

    private fun getIndexData() {
        WordModel.wordApi.getWordIndexData()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<WordIndexEntity>() {
                override fun onSuccess(t: WordIndexEntity?) {
                    // The tips strip appears only when tipsInfo exists and its text is non-empty;
                    // the icon alone never shows it.
                    val tipsInfo = t?.tipsInfo
                    if (tipsInfo != null) {
                        if (tipsInfo.text.isNullOrEmpty()) {
                            layout_banner.switchVisible(false)
                        } else {
                            layout_banner.switchVisible(true)
                            iv_banner.loadImage(tipsInfo.icon, R.drawable.repeater_menu_fail_image)
                            tv_banner.text = tipsInfo.text
                        }
                    } else {
                        layout_banner.switchVisible(false)
                    }
                    val info = t?.wordbookInfo
                    // A missing wordbook or an id of 0 or below counts as having no plan;
                    // everything below is then skipped, so the plan layout keeps the values of the
                    // last successful load while hidden.
                    if (info == null || info.id <= 0L) {
                        layout_no_study_plan.switchVisible(true)
                        layout_has_study_plan.switchVisible(false)
                    } else {
                        layout_no_study_plan.switchVisible(false)
                        layout_has_study_plan.switchVisible(true)
                        btn_change_study_plan.setOnClickListener {
                            ChangeStudyPlanActivity.start(requireContext(), info)
                        }

                        val todayStudyInfo = t?.todayStudyInfo
                        //今日已学习单词数量
                        tv_today_learn_num.text = "${(todayStudyInfo?.wordNum ?: 0L)}"
                        //今日剩余学习单词
                        val leftNum = todayStudyInfo?.leftLearnWordNum ?: 0L
                        tv_today_left_learn_num.text = "$leftNum"

                        val bookProgress = t?.bookProgress
                        //已学习单词数量
                        val finishedNum = bookProgress?.finishedNum ?: 0L
                        //学习进度
                        val total = bookProgress?.totalNum ?: 0L
                        // A total of 0 would give a float division by zero, so the rate falls back
                        // to 0. Example: 120 finished of 480 gives 0.25.
                        val rate = if (total > 0L) finishedNum.toFloat() / total else 0F
                        val expectedFinishDate = bookProgress?.expectedFinishDate ?: 0L
                        // A date of 0 or a missing one hides the label instead of formatting a
                        // zero timestamp.
                        if (expectedFinishDate > 0L) {
                            tv_expected_finish_date.switchVisible(true)
                            tv_expected_finish_date.text = "预计完成日期:${
                                DataFormatUtil.formatUnixTime(
                                    expectedFinishDate, "yyyy-MM-dd"
                                )
                            }"
                        } else {
                            tv_expected_finish_date.switchVisible(false)
                        }
                        progressBar_learn_wordbook.setPercent(rate)
                        tv_wordbook_learned_num.text = "$finishedNum"
                        // The leading " /" joins with the learned count to read like "120 /480".
                        tv_wordbook_total_num.text = " /$total"
                        tv_wordbook_name.text = info.title

                        val finishPlanInfo = t?.finishPlanInfo
                        val onDays = finishPlanInfo?.onDays ?: 0L
                        // The share prompt appears on positive streaks divisible by 3 or 5.
                        // Example: 9, 10 and 15 show it, 7 and 0 do not.
                        val showShare = onDays > 0L && (onDays % 3 == 0L || onDays % 5 == 0L)
                        layout_recommend_share.switchVisible(showShare)
                        if (showShare) {
                            tv_recommend_share.text = "真棒，已经坚持了${onDays}天，炫耀一下！"
                        }

                        // A missing progress or today record, or a null isFinish, counts as not
                        // finished.
                        val bookFinished = bookProgress?.isFinish?.toBoolean() ?: false
                        val isWordFinished = todayStudyInfo?.isFinish?.toBoolean() ?: false
                        // The word list button gets a listener on every plan load, whatever the
                        // finish state below.
                        btn_word_list.setOnClickListener {
                            WordListActivity.start(requireContext(), info, todayStudyInfo)
                        }
                        // Four outcomes: not finished today shows start learning; finished with
                        // the book finished offers share and review; finished with words still
                        // left for today shows start learning again; finished with none left
                        // offers check-in and 25 more words.
                        if (isWordFinished) {
                            btn_start_learn.visibility = View.GONE
                            layout_study_finish_action.visibility = View.VISIBLE

                            if (bookFinished) {
                                btn_left.text = "分享战绩"
                                btn_left.setOnClickListener {
                                    getWordbookCheckInData(info, todayStudyInfo, bookProgress)
                                }
                                btn_right.text = "继续复习"
                                btn_right.setOnClickListener {
                                    WordListActivity.start(requireContext(), info, todayStudyInfo, WordTab.HAS_LEARN)
                                }
                            } else {
                                // Both buttons have their visibility set here because this branch
                                // can follow an earlier load that showed the finish actions.
                                if (leftNum > 0) {
                                    btn_start_learn.visibility = View.VISIBLE
                                    layout_study_finish_action.visibility = View.GONE
                                    btn_start_learn.setOnClickListener {
                                        StudyWordActivity.start(requireContext(), info, todayStudyInfo)
                                    }
                                } else {
                                    btn_left.text = "打卡记录成长"
                                    btn_left.setOnClickListener {
                                        getCheckInData(info, todayStudyInfo)
                                    }
                                    btn_right.text = "再背25个"
                                    btn_right.setOnClickListener { showLearnMoreWordDialog(info, todayStudyInfo) }
                                }
                            }
                        } else {
                            btn_start_learn.visibility = View.VISIBLE
                            layout_study_finish_action.visibility = View.GONE
                            btn_start_learn.setOnClickListener {
                                StudyWordActivity.start(requireContext(), info, todayStudyInfo)
                            }
                        }
                    }
                }

                // Stopping the swipe spinner here ties it to this request alone among the refresh
                // requests.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    swipeLayout.isRefreshing = false
                }
            })
    }

    /**
     * Share data is requested by the plan study time, 0 when there is no today record; success
     * opens the daily check-in page and failure only shows a toast.
     */
    fun getCheckInData(
        wordbookInfo: WordbookInfo?,
        todayStudyInfo: TodayStudyInfo?
    ) {
        WordModel.wordApi.getShareData(todayStudyInfo?.planStudyTime ?: 0L)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ResultShareData>() {
                override fun onSuccess(result: ResultShareData) {
                    WordCheckInActivity.start(requireContext(), wordbookInfo, result)
                }

                override fun onFail(throwable: Throwable?) {
                    ToastUtil.toast(context, "打卡数据获取失败")
                }
            })
    }

    /**
     * Same request as getCheckInData, but success opens the wordbook check-in page and also passes
     * the book progress, which defaults to null.
     */
    fun getWordbookCheckInData(
        wordbookInfo: WordbookInfo?,
        todayStudyInfo: TodayStudyInfo?,
        wordBookProgress: WordBookProgress? = null
    ) {
        WordModel.wordApi.getShareData(todayStudyInfo?.planStudyTime ?: 0L)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ResultShareData>() {
                override fun onSuccess(result: ResultShareData) {
                    WordbookCheckInActivity.start(requireContext(), wordbookInfo, wordBookProgress, result)
                }

                override fun onFail(throwable: Throwable?) {
                    ToastUtil.toast(context, "数据获取失败")
                }
            })
    }

    /**
     * On success the section is always shown; a null mySchoolRankInfo means the user has not
     * joined a school, so the join prompt replaces the own-school row.
     */
    private fun getSchoolRank() {
        WordModel.getSchoolRank(3)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<RankEntity>() {
                override fun onSuccess(t: RankEntity?) {
                    layout_school_rank.switchVisible(true)
                    val mySchoolInfo = t?.mySchoolRankInfo
                    val isInSchool = mySchoolInfo != null
                    layout_not_join_school.switchVisible(!isInSchool)
                    layout_my_school.switchVisible(isInSchool)
                    if (mySchoolInfo != null) {
                        MainSchoolRankViewHolder(layout_my_school).bindData(
                            requireContext(),
                            mySchoolInfo,
                            mySchoolInfo.rankInfo?.sort ?: 0, darkStyle = false,
                            isMe = true
                        )
                    }
                    // The list is passed through even when null, leaving the adapter to handle an
                    // absent ranking.
                    schoolRankAdapter.setData(t?.schoolRankList)
                    schoolRankAdapter.notifyDataChanged()
                }
            })
    }

    /**
     * The negative choice still leads somewhere, to the learned tab of the word list, rather than
     * just closing.
     */
    private fun showLearnMoreWordDialog(wordbookInfo: WordbookInfo, todayStudyInfo: TodayStudyInfo?) {
        learnMoreWordDialog = MaterialDialog.Builder(requireContext())
            .title(com.telrilio.english.R.string.remind)
            .content("再背25个单词，学不完就不能停止哦。学霸你确定再背25个单词？")
            .positiveText("我是学霸我怕谁")
            .negativeText("还是先去复习吧")
            .onNegative { _, _ ->
                WordListActivity.start(requireContext(), wordbookInfo, todayStudyInfo, WordTab.HAS_LEARN)
            }
            .onPositive { _, _ ->
                getMoreLearnWord(todayStudyInfo)
            }
            .build()
        learnMoreWordDialog?.show()
    }

    /**
     * Without today's record there is no plan id, so the tap silently does nothing.
     */
    private fun getMoreLearnWord(todayStudyInfo: TodayStudyInfo?) {
        if (todayStudyInfo != null) {
            WordModel.wordApi.getMoreLearnWord(todayStudyInfo.studyPlanId)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<WordIndexEntity>() {
                    override fun onSuccess(t: WordIndexEntity?) {
                        // The reply entity is not used; the full index is reloaded so counts and
                        // buttons reflect the extra words.
                        getIndexData()
                    }
                })
        }
    }

    /**
     * Covers returning from study screens and coming back after the day of the saved progress has
     * ended.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedRefresh()) {
            getIndexData()
        }
    }

    /**
     * Saved progress with a positive time is compared against the end of its day; the result is
     * true once the current time is not before that boundary. Example: progress saved on one day
     * and the screen resumed the next day returns true, resumed later the same day returns false.
     * No saved progress, or a time of 0 or below, returns false.
     */
    private fun isNeedRefresh(): Boolean {
        val studyWordProgress = getStudyWordProgress(requireContext())
        if (studyWordProgress != null) {
            val progressSeconds = studyWordProgress.time
            if (progressSeconds > 0L) {
                val lastSeconds = getLastSecondInTheDay(progressSeconds)
                val current = Calendar.getInstance()
                return !current.before(lastSeconds)
            }
        }
        return false
    }

    /**
     * Unregistering here matches the registration in onViewCreated, so events never reach a
     * fragment whose synthetic views are gone; the dialog is dismissed so it does not outlive the
     * view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        learnMoreWordDialog?.dismiss()
    }

    @Subscribe
    fun onReceived(event: ChangeSchoolEvent) {
        // A school change only affects the ranking section, so only it is reloaded.
        getSchoolRank()
    }

    @Subscribe
    fun onReceived(event: PayWordEvent) {
        // A purchase can change which banner or activity applies, so the banner is reloaded.
        getBanner()
    }

    @Subscribe
    fun onReceived(event: UpdateWordProgress) {
        // Progress changes made elsewhere refresh today's counts, the book progress and the
        // buttons.
        getIndexData()
    }

    /**
     * 处理更换学习计划
     */
    @Subscribe
    fun onReceiveEvent(event: ChangeStudyPlanEvent) {
        // A new plan changes the wordbook and every count shown for it, so the whole index is
        // reloaded.
        getIndexData()
    }
}
