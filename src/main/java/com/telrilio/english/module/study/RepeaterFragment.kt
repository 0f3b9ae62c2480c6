/*
 * Shows the repeater course menu in a four-column grid, a study ranking card, a course-purchase
 * card and a mini player bar, each filled by its own Rx request bound to the view's lifetime.
 * onViewCreated wires the views and calls getData, which starts the menu, rank and purchase
 * requests independently; pull-to-refresh repeats all three, and a PayEvent repeats the purchase
 * check. On each resume, once the day of the last reminder has ended, a study-time request may
 * chain into a study-situation request and then a reminder dialog. The fragment registers as a
 * player callback in onViewCreated and unregisters in onDestroyView, updating the bar's icon,
 * title, level, album art and rotation as the play state changes.
 */
package com.telrilio.english.module.study

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.CommonModel
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.common.bean.FirstDiscountEntity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.repeater.RepeaterMenuAdapter
import com.telrilio.english.module.repeater.RepeaterModel
import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity
import com.telrilio.english.module.repeater.bean.RepeaterMenuList
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.study.bean.StudyTimeEntity
import com.telrilio.english.music.CacheManager
import com.telrilio.english.music.MusciListActivity
import com.telrilio.english.music.PlayActivity
import com.telrilio.english.music.PlayManager
import com.telrilio.english.music.SimplePlayerCallBack
import com.telrilio.english.music.Song
import com.telrilio.english.utils.AlbumRotateAnimation
import com.telrilio.english.utils.getSevenDiscountPath
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.loadRound
import com.telrilio.english.utils.toBoolean
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import java.util.Calendar
import java.util.NoSuchElementException

import org.greenrobot.eventbus.Subscribe

/**
 * Implements SimplePlayerCallBack so PlayManager can push play-state changes here; the lateinit
 * fields are only usable after onViewCreated has run.
 */
class RepeaterFragment : BaseFragment(), SimplePlayerCallBack {

    /**
     * Spins iv_album; created at the end of onViewCreated, driven by onPlayStateChanged and
     * stopped in onDestroyView.
     */
    private lateinit var rotateAnimation: AlbumRotateAnimation

    override fun getLayoutId(): Int {
        return R.layout.fragment_repeater
    }

    /**
     * Holds the menu entries; onPlayStateChanged also searches its data to find the level name for
     * the playing album.
     */
    private lateinit var repeaterMenuAdapter: RepeaterMenuAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pull refresh reruns all three requests, but only the menu request's onLoadFinish
        // clears the spinner.
        requireView().findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener { getData() }
        repeaterMenuAdapter = RepeaterMenuAdapter()
        requireView().findViewById<RecyclerView>(R.id.list_repeater).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.list_repeater).adapter = repeaterMenuAdapter
        repeaterMenuAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View, position: Int) {
                // The item may be null, so the click is ignored unless the adapter returns an
                // entry at that position.
                val item: RepeaterMenuEntity? = repeaterMenuAdapter.getItem(position) as RepeaterMenuEntity?
                item?.let {
                    // Only entries whose permission converts to true open the song list; the rest
                    // get a toast asking the user to contact the campus teacher.
                    if (item.permission.toBoolean()) {
                        MusciListActivity.start(requireContext(), item)
                    } else {
                        ToastUtil.toast(requireContext(), "没有课程权限！请联系校区老师开通")
                    }
                }
            }
        })
        getData()

        requireView().findViewById<LinearLayout>(R.id.layout_player).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PlayActivity.start(requireContext())
            }
        })
        requireView().findViewById<ImageView>(R.id.player_toggle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The toggle only asks PlayManager to dispatch; the icon is changed later, when
                // the resulting state arrives in onPlayStateChanged.
                PlayManager.getInstance(requireContext()).dispatch()
            }
        })
        // Must stay paired with unregisterCallback in onDestroyView, since every callback calls
        // requireView.
        PlayManager.getInstance(requireContext()).registerCallback(this)
        rotateAnimation = AlbumRotateAnimation(requireView().findViewById(R.id.iv_album))
    }

    /**
     * The three requests run independently; none waits for another and their results touch
     * separate views.
     */
    private fun getData() {
        getRepeaterMenuList()
        getRankData()
        checkHasBuyCourse()
    }

    private fun getRepeaterMenuList() {
        RepeaterModel.repeaterApi
                .getRepeaterMenuList()
                .compose(RxSchedulerHelper.io_main<HttpResult<RepeaterMenuList>>())
                .compose<HttpResult<RepeaterMenuList>>(bindUntilEvent<HttpResult<RepeaterMenuList>>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<RepeaterMenuList>() {
                    override fun onSuccess(repeaterMenuList: RepeaterMenuList?) {
                        val list = repeaterMenuList?.lists
                        // A copy of the list is handed to CacheManager, so later changes to the
                        // response list do not reach the cache.
                        list?.let { CacheManager.cacheCourseLevel(ArrayList(it)) }
                        // The grid is hidden when the list is null or empty, for example when
                        // lists is null or has zero entries.
                        requireView().findViewById<RecyclerView>(R.id.list_repeater).switchVisible(!(list == null || list.isEmpty()))
                        repeaterMenuAdapter.setData(repeaterMenuList?.lists)
                        repeaterMenuAdapter.notifyDataChanged()
                    }

                    // Runs after the request ends, which is what stops the pull-to-refresh
                    // indicator started by the swipe.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        requireView().findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
                    }
                })
    }

    //获得排名相关的逻辑
    private fun getRankData() {
        RepeaterModel.repeaterApi
                .getRepeaterTodayTime()
                .compose(RxSchedulerHelper.io_main<HttpResult<RankEntity>>())
                .compose<HttpResult<RankEntity>>(bindUntilEvent<HttpResult<RankEntity>>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<RankEntity>() {
                    override fun onSuccess(rankEntity: RankEntity?) {
                        val rankinfos = rankEntity?.studyranklist
                        // All four checks must pass; for example a non-empty ranking list with a
                        // null mestudyInfo still hides the card.
                        val hasRankData = rankEntity!=null && rankinfos!=null && !rankinfos.isEmpty() && rankEntity.mestudyInfo!=null
                        requireView().findViewById<StudyRankView>(R.id.layout_repeater_rank).switchVisible(hasRankData)
                        if (hasRankData){
                            requireView().findViewById<StudyRankView>(R.id.layout_repeater_rank).setData(rankEntity,2)
                        }
                    }

                    // The override has an empty body, so an API error leaves the rank card as it
                    // was.
                    override fun onApiError(e: APiException?) {

                    }

                    // Any other failure hides the rank card after the base handling runs.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        requireView().findViewById<StudyRankView>(R.id.layout_repeater_rank).switchVisible(false)
                    }
                })
    }

    private fun checkHasBuyCourse() {
        // The click target is cleared before the request because it is only set again in the
        // not-bought branch.
        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course).setOnClickListener(null)
        CommonModel.commApi
                .getFirstDiscount()
                .compose(RxSchedulerHelper.io_main<HttpResult<FirstDiscountEntity>>())
                .compose<HttpResult<FirstDiscountEntity>>(bindUntilEvent<HttpResult<FirstDiscountEntity>>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<FirstDiscountEntity>() {
                    override fun onSuccess(t: FirstDiscountEntity?) {
                        //1. 根据接口的返回值，判断是否要显示课程购买的卡片，如果已经购买过，则不显示
                        val hasBuyCourse = t?.data?.is_buy ?: false

                        requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course).switchVisible(!hasBuyCourse)

                        //2.根据 返回值信息，设置数据，进行跳转
                        if (!hasBuyCourse) {
                            val coursePackageId = t?.data?.course_package_id
                            // The path is built once from the package id and captured by the click
                            // listener below.
                            val discountPath = getSevenDiscountPath(coursePackageId)
                            requireView().findViewById<ConstraintLayout>(R.id.layout_recommend_course).setOnClickListener {
                                WebViewActivity.start(requireContext(), discountPath)
                            }
                            requireView().findViewById<ImageView>(R.id.iv_recommend_course).loadRound(
                                    t?.data?.image_url,
                                    R.drawable.banner_fail_image,
                                    requireContext().resources.getDimension(R.dimen.image_corner).toInt())
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Every resume repeats the daily reminder check; the date test inside decides whether a
        // request is made.
        getRepeaterStudyTime()
    }

    /**
     * Invoked by EventBus for a PayEvent and reruns the purchase check so the card reflects the
     * new is_buy value.
     */
    @Subscribe
    fun onReceivedPayEvent(event: PayEvent) {
        checkHasBuyCourse()
    }

    /**
     * Kept as a field so the negative button and onDestroyView can dismiss the dialog built in
     * showRemindDialog.
     */
    var remindDialog: AlterDialog?  = null
    private fun getRepeaterStudyTime() {
        // Reads the time the reminder was last shown, saved by showRemindDialog under the same
        // key.
        val lastTime = UserManager.getLastTime(requireContext(), "last_repeater_show_time")
        val lastShowTimeDate = Calendar.getInstance()
        lastShowTimeDate.timeInMillis = lastTime
        // Moves the stored time to 23:59:59 of its own day; the milliseconds are left as they
        // were.
        lastShowTimeDate[Calendar.HOUR_OF_DAY] = 23
        lastShowTimeDate[Calendar.MINUTE] = 59
        lastShowTimeDate[Calendar.SECOND] = 59

        val todayTime = Calendar.getInstance()
        // For example, after a showing at 09:15 on one day, a resume at 22:00 that day fails this
        // test and sends nothing, while a resume at 08:00 the next day passes.
        if (todayTime.after(lastShowTimeDate)) {
            RepeaterModel.repeaterApi.getRepeaterStudyTime()
                    .compose(RxSchedulerHelper.io_main<HttpResult<StudyTimeEntity>>())
                    .compose<HttpResult<StudyTimeEntity>>(bindUntilEvent<HttpResult<StudyTimeEntity>>(FragmentEvent.DESTROY_VIEW))
                    .subscribe(object : BaseSubscriber<StudyTimeEntity>() {
                        override fun onSuccess(repeatData: StudyTimeEntity?) {
                            // A null entity or null studyInfo counts as zero, so no dialog
                            // follows.
                            val studyTime = if (repeatData != null && repeatData.studyInfo != null) repeatData.studyInfo!!.times else 0L
                            // For example, times of 2000 passes and leads to the situation
                            // request, while 1200 stops here.
                            if (studyTime >= 1800) { //超过30分钟
                                getStudySituation(studyTime)
                            }
                        }

                        override fun onApiError(e: APiException?) {

                        }
                    })
        }
    }

    /**
     * Asks for the MORNING_READING situation and forwards the result with the already known study
     * time.
     */
    private fun getStudySituation(studyTime: Long) {
        StudyModel.studyApi
                .getStudySituation(CourseType.MORNING_READING.id)
                .compose(RxSchedulerHelper.io_main<HttpResult<StudySituation>>())
                .compose<HttpResult<StudySituation>>(bindUntilEvent<HttpResult<StudySituation>>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<StudySituation>() {
                    override fun onSuccess(studySituation: StudySituation?) {
                        // The dialog is shown even when studySituation is null; only the positive
                        // button depends on it.
                        showRemindDialog(studyTime, studySituation)
                    }

                    override fun onApiError(e: APiException?) {

                    }
                })
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside touch, so it closes only through
     * its buttons or onDestroyView.
     */
    fun showRemindDialog(studyTime: Long, studySituation: StudySituation?) {
        remindDialog = AlterDialog
                .Builder(requireContext())
                .message("今日已经复读" + getStudyTime(studyTime.toLong()) + "分钟了," + "去做做练习题，检验下学习效果？")
                .cancelable(false)
                .gravity(Gravity.CENTER_HORIZONTAL)
                .image(R.drawable.ic_dialog_clock)
                .positiveText("去练习")
                .onNegative(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        remindDialog?.dismiss()
                    }
                })
                .onPositive(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        // The study menu opens only when courseInfo is present; otherwise the
                        // click does nothing.
                        studySituation?.courseInfo
                                ?.let {
                                    StudyMenuActivity.start(requireContext(), CourseType.MORNING_READING, it)
                                }
                    }
                })
                .create()
        remindDialog?.show()
        // Saving the time right after showing makes the check in getRepeaterStudyTime skip any
        // further request for the rest of that day.
        UserManager.saveLastTime(requireContext(), "last_repeater_show_time", System.currentTimeMillis())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters first so no callback reaches requireView after the view is gone, then stops
        // the animation and closes any open dialog.
        PlayManager.getInstance(requireContext()).unregisterCallback(this)
        rotateAnimation.stop()
        remindDialog?.dismiss()
    }

    override fun onPlayStateChanged(state: Int, song: Song) {
        // Returns early when the player bar cannot be found in the view.
        requireView().findViewById<LinearLayout>(R.id.layout_player)?:return
        // The bar is made visible on the first callback and stays visible afterwards.
        if (requireView().findViewById<LinearLayout>(R.id.layout_player).visibility != View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.layout_player).visibility = View.VISIBLE
        }

        // State 4 sets the play icon; every other state sets the pause icon, and state 1 first
        // refreshes the title, level and album art.
        if (state == 4) {
            requireView().findViewById<ImageView>(R.id.player_toggle).setImageResource(R.drawable.ic_repeater_play)
        } else {
            if (state == 1) {
                val album = PlayManager.getInstance(requireContext().applicationContext).mAlbum
                val albumInfo = album.albumInfo
                // The title is the album's sort and title joined by " - ".
                requireView().findViewById<TextView>(R.id.tv_title).text =  albumInfo?.sort+" - "+albumInfo?.title
                var repeaterMenuEntity : RepeaterMenuEntity? = null
                try {
                    // first throws NoSuchElementException when no entry's id matches type_id; the
                    // catch leaves the entity null, so the level text is cleared.
                    repeaterMenuEntity  = repeaterMenuAdapter.getData().first { albumInfo!=null && it.id==albumInfo.type_id }
                }catch (e : NoSuchElementException){

                }
                requireView().findViewById<TextView>(R.id.tv_level).text = repeaterMenuEntity?.name
                // Circular crop with the default circle image as both placeholder and error image,
                // and no fade, so the round album view never shows a square frame.
                val requestOptions = RequestOptions()
                        .transforms(CircleCrop())
                        .placeholder(R.drawable.ic_image_default_circle)
                        .error(R.drawable.ic_image_default_circle)
                        .dontAnimate()
                Glide.with(this)
                        .load(PlayManager.getInstance(requireContext()).mAlbum.albumInfo?.photo)
                        .apply(requestOptions)
                        .into(requireView().findViewById<ImageView>(R.id.iv_album))

            }
            requireView().findViewById<ImageView>(R.id.player_toggle).setImageResource(R.drawable.ic_repeater_pause)

        }
        // State 4 starts the rotation, 5 pauses it, 8 and -1 stop it, and any other state leaves
        // it unchanged.
        when (state) {
            4 -> {
                rotateAnimation.start()
            }
            5 -> {
                rotateAnimation.pause()
            }
            8 -> {
                rotateAnimation.stop()
            }
            -1 -> {
                rotateAnimation.stop()
            }else -> {}
        }
    }

    override fun onShutdown() {
        requireView().findViewById<LinearLayout>(R.id.layout_player).visibility
    }
}
