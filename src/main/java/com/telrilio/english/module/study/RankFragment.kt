/*
 * Shows one of three leaderboards, picked by the rank scene stored in the fragment arguments:
 * scene 1 is the spoken course ranking, scene 2 the repeater ranking and scene 3 the school
 * ranking. newInstance packs the arguments, onViewCreated unpacks them, sets up the list and the
 * matching header holder, and registers a load-more listener that calls getData. getData picks the
 * request by scene, then reads the list and the user's own entry by rank type, adds a notice
 * header and shows or hides the personal-rank areas. Only scene 3 registers with EventBus, so a
 * ChangeSchoolEvent reloads the school data; onDestroyView unregisters it.
 */
package com.telrilio.english.module.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.english.R
import com.telrilio.english.event.ChangeSchoolEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.repeater.RepeaterModel
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.word.SearchSchoolActivity
import com.telrilio.english.module.word.model.WordModel
import com.melmemex.app.BaseFragment
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observable

import kotlinx.android.synthetic.main.fragment_rank.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 包含的排行榜
 *      1、口语排行榜 [courseType] + [rankType]
 *      2、复读机排行榜 [rankType]
 *      3、学校排行榜
 */

class RankFragment : BaseFragment() {
    companion object {
        /**
         * Keys written here must match the keys read back in onViewCreated. courseInfo may be
         * null, and it only matters for scene 1 with a LISTEN course.
         */
        fun newInstance(rankScene: Int, rankType: RankType, courseType: CourseType = CourseType.UNKNOWN, courseInfo: CourseInfo?): RankFragment {
            val fragment = RankFragment()
            val bundle = Bundle()
            bundle.putInt("rank_scene", rankScene)
            bundle.putInt("rankType", rankType.value)
            bundle.putInt("lesson_course_type", courseType.id)
            bundle.putParcelable("lesson_courseInfo", courseInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_rank

    private var rankAdapter: RankAdapter? = null
    private lateinit var rankType: RankType // RankType 类型
    private lateinit var courseType: CourseType
    /**
     * Set from the arguments; when the argument is missing it falls back to 0, which matches no
     * scene, so getData emits an error.
     */
    private var rankScene = 0 // 1 口语排行榜  2 复读机排行榜 3 学校排行榜
    private var courseInfo: CourseInfo? = null

    /**
     * Only one of the two header holders is created, chosen by rankScene; the other stays null,
     * which is why they are called with ?. later.
     */
    private var rankViewHolder: RankViewHolder? = null // 1 口语排行榜 2 复读机排行榜 需要绑定的头部
    private var schoolRankViewHolder: SchoolRankViewHolder? = null // 3 学校排行榜 需要绑定的头部

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt on a nullable arguments Bundle yields Int?, so RankType.parse and
        // CourseType.parse receive null when no arguments are set.
        rankType = RankType.parse(arguments?.getInt("rankType"))
        courseType = CourseType.parse(arguments?.getInt("lesson_course_type"))
        rankScene = arguments?.getInt("rank_scene", 0) ?: 0
        courseInfo = arguments?.getParcelable("lesson_courseInfo")

        recyclerView.layoutManager = LinearLayoutManager(context)
        rankAdapter = RankAdapter(rankScene, rankType)
        recyclerView.adapter = rankAdapter

        // Pull-to-refresh restarts from the first page; the spinner is stopped at the end of both
        // onSuccess and onError.
        swipeLayout.setOnRefreshListener {
            recyclerView.getFirstPage(false)
        }

        // 初始化 初始化头部
        when (rankScene) {
            1, 2 -> {
                rankViewHolder = RankViewHolder(layout_simple_rank)
            }

            // Registering here, rather than for every scene, limits school-change reloads to the
            // school ranking, so onDestroyView checks isRegistered before unregistering.
            3 -> {
                EventBus.getDefault().register(this)
                schoolRankViewHolder = SchoolRankViewHolder(layout_my_school)
                btn_join_school.setOnClickListener {
                    SearchSchoolActivity.start(getContext())
                }
            }
        }

        // Paged loads reach getData only through this listener, always with the scene read from
        // the arguments.
        recyclerView.setLoadMoreListener { getData(rankScene) }
        recyclerView.getFirstPage()
    }

    private fun getData(scene: Int) {

        // Each branch yields an Observable of RankEntity; an unknown scene becomes an error, so
        // the list shows its error state instead of data.
        val rankInfoObservable = when (scene) {
            // 口语机排行榜
            1 -> {
                StudyModel.getRank(
                    when (courseType) {
                        CourseType.STANDARD -> courseType.id
                        CourseType.MORNING_READING -> courseType.id
                        // LISTEN courses rank by the series id of the passed courseInfo, while
                        // STANDARD and MORNING_READING send their own type id; anything else, or a
                        // missing courseInfo, sends -1.
                        CourseType.LISTEN -> courseInfo?.series_id ?: -1
                        else -> -1
                    },
                    rankType
                )
            }

            // 复读机排行榜
            2 -> RepeaterModel.getRepeaterRank(rankType)

            // 学校排行榜
            3 -> WordModel.getSchoolRank()

            else -> Observable.error(APiException(11, "不支持的排行"))
        }

        // Results are delivered on the main thread, and the subscription is dropped at
        // DESTROY_VIEW, so the callbacks below can touch the synthetic views.
        rankInfoObservable
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<RankEntity>() {
                override fun onSuccess(rankEntity: RankEntity?) {

                    // The list field is chosen by rankType, not by scene, so a scene and rank type
                    // that do not match yield null here.
                    val dataList = when (rankType) {
                        RankType.TODAY, RankType.TOTAL_TIME -> rankEntity?.studyranklist // 口语机排行榜 今日排行 总时长
                        RankType.TOTAL_DAY -> rankEntity?.cardranklist // 口语机排行榜 总天数
                        RankType.SCHOOL_WORD -> rankEntity?.schoolRankList // 学校排行榜
                        else -> null
                    }

                    val myInfo = when (rankType) {
                        RankType.TODAY, RankType.TOTAL_TIME -> rankEntity?.mestudyInfo //  口语机排行榜 今日排行 总时长
                        RankType.TOTAL_DAY -> rankEntity?.mecardInfo // 口语机排行榜 总天数
                        RankType.SCHOOL_WORD -> rankEntity?.mySchoolRankInfo // 学校排行榜
                        else -> null
                    }

                    // A null or empty list is passed to handleSuccess with the "no ranking data"
                    // message.
                    recyclerView.handleSuccess(dataList, "暂无排名数据")

                    // 添加顶部根据各种条件的提示
                    val headView =
                        LayoutInflater.from(context).inflate(R.layout.item_rank_warn, recyclerView, false)
                    val tvInfo = headView.findViewById<TextView>(R.id.tv_rank_warn)

                    // Scene-specific notice; it is null for an unknown scene and empty for scene 1
                    // with an unlisted course type or a LISTEN course without courseInfo.
                    val extra = when (scene) {
                        1 -> {
                            when (courseType) {
                                CourseType.STANDARD, CourseType.MORNING_READING -> "此为【${courseType.title}】的排行数据，不同课程排行数据独立哦"
                                CourseType.LISTEN -> if (courseInfo != null) "此为【${courseInfo?.title}】的排行数据，不同课程排行数据独立哦" else ""
                                else -> ""
                            }
                        }
                        2 -> "此为【复读机】的排行数据，不同课程排行数据独立哦"
                        3 -> "此为【背单词】的排行数据，不同课程排行数据独立哦"
                        else -> null
                    }

                    // 准备排名文案
                    var finalRankInfo = ""
                    when (rankType) {
                        RankType.TODAY -> {
                            tvInfo.switchVisible(true)
                            // For example, TODAY in scene 2 gives the reset notice, a newline,
                            // then the repeater notice; for a LISTEN course a comma replaces the
                            // newline. An empty or null extra leaves only the reset notice.
                            finalRankInfo = "数据次日02:00清零${if (!extra.isNullOrEmpty()) {
                                val split = if (courseType == CourseType.LISTEN) "," else "\n"
                                "$split$extra"
                            } else ""
                            }"
                            tvInfo.text = finalRankInfo

                            rankAdapter?.setHeadView(headView)
                        }
                        else -> {
                            // Non-TODAY types show only the scene notice. When that is null or
                            // empty the header is still set, with blank text.
                            finalRankInfo = extra ?: ""
                            tvInfo.text = finalRankInfo

                            rankAdapter?.setHeadView(headView)
                        }
                    }


                    // Exactly one of the three personal areas can end up visible: the simple rank
                    // row for scenes 1 and 2, and either "my school" or "not joined" for scene 3.
                    when (scene) {
                        1, 2 -> {
                            if (myInfo != null) {
                                requireView().findViewById<View>(R.id.layout_not_join_school).switchVisible(false)
                                requireView().findViewById<View>(R.id.layout_my_school).switchVisible(false)
                                layout_simple_rank.switchVisible(true)

                                // A missing rankInfo or sort becomes rank number 0.
                                rankViewHolder?.bindData(
                                    context = requireContext(),
                                    rankType = rankType,
                                    item = myInfo,
                                    rankNum = myInfo.rankInfo?.sort ?: 0,
                                    darkStyle = true,
                                    isMe = true
                                )
                            } else {
                                requireView().findViewById<View>(R.id.layout_not_join_school).switchVisible(false)
                                requireView().findViewById<View>(R.id.layout_my_school).switchVisible(false)
                                layout_simple_rank.switchVisible(false)
                            }
                        }

                        3 -> {
                            // A null school entry is treated as the user not having joined a
                            // school.
                            if (myInfo != null) {
                                // 加入学校
                                requireView().findViewById<View>(R.id.layout_not_join_school).switchVisible(false)

                                // 绑定数据
                                requireView().findViewById<View>(R.id.layout_my_school).switchVisible(true)
                                layout_simple_rank.switchVisible(false)

                                schoolRankViewHolder?.bindData(
                                    context = requireContext(),
                                    item = myInfo,
                                    rankNum = myInfo.rankInfo?.sort ?: 0,
                                    darkStyle = true,
                                    isMe = true
                                )
                            } else {
                                // 未加入学校
                                requireView().findViewById<View>(R.id.layout_not_join_school).switchVisible(true)

                                requireView().findViewById<View>(R.id.layout_my_school).switchVisible(false)
                                layout_simple_rank.switchVisible(false)
                            }
                        }

                        else -> {
                            requireView().findViewById<View>(R.id.layout_not_join_school).switchVisible(false)
                            requireView().findViewById<View>(R.id.layout_my_school).switchVisible(false)
                            layout_simple_rank.switchVisible(false)
                        }
                    }

                    swipeLayout.isRefreshing = false
                }

                // The base class handles the error first; then the list shows its error state and
                // the refresh spinner stops.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    recyclerView.handleError()
                    swipeLayout.isRefreshing = false
                }
            })
    }

    /**
     * Reloads with the current scene. The event is only delivered while this fragment is
     * registered, which happens for scene 3 alone.
     */
    @Subscribe
    fun onReceived(changeSchoolEvent: ChangeSchoolEvent) {
        getData(rankScene)
    }

    override fun onDestroyView() {
        // The check is needed because scenes 1 and 2 never register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

}
