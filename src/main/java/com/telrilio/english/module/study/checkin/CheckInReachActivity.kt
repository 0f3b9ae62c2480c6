/*
 * Shows the weekly check-in goal screen for one course type, reading the course id and study
 * situation from the launch intent. onCreate styles the week view, then fires three independent
 * requests (goal count, prize feed, own progress) whose results fill separate views in whatever
 * order they arrive. getStudyData sets submitState, which decides what the single bottom button
 * does on tap; acceptPrize re-runs getOverNum and getStudyData on success so the counts and button
 * reflect the claimed points. Every request is bound to DESTROY so no callback runs after the
 * activity is destroyed.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.question.sound.util.VoiceSpannableString
import com.telrilio.english.module.study.BonusPointsDialog
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.ResultPrize
import com.telrilio.english.module.study.bean.ResultPrizeList
import com.telrilio.english.module.study.bean.ResultWeekTargetOver
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.module.user.bean.ResultStudyData
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.widget.verticalbanner.BaseBannerAdapter
import com.telrilio.english.widget.verticalbanner.VerticalBannerView
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_checkin_reach.*

class CheckInReachActivity : BaseActivity() {
    // Defaults to STANDARD and is replaced in onCreate from the "data" extra before any request
    // uses its id.
    private var courseType = CourseType.STANDARD
    var studySituation: StudySituation? = null
    var prizeAdapter: PrizeAdapter? = null

    // Button mode: 0 ignores taps, 1 closes the screen, 2 claims the points; starts at 1 so a tap
    // before getStudyData answers just finishes.
    var submitState = 1

    companion object {
        /**
         * Pairs with onCreate, which reads "data" back as an int (default 0) and "study_info" as a
         * parcelable that may be null.
         */
        fun start(context: Context, courseType: CourseType, studySituation: StudySituation?) {
            val intent = Intent(context, CheckInReachActivity::class.java)
            intent.putExtra("data", courseType.id)
            intent.putExtra("study_info", studySituation)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_checkin_reach)
        setCenterTitle("本周达标")
        courseType = CourseType.parse(intent.getIntExtra("data", 0))
        studySituation = intent.getParcelableExtra("study_info")
        // The STANDARD course uses the primary colour and every other type purple for the week
        // view.
        val mainColor = if (courseType == CourseType.STANDARD) {
            ContextCompat.getColor(this, R.color.colorPrimary)
        } else {
            ContextCompat.getColor(this, R.color.purple)
        }
        weekCheckView.initStyle(mainColor)
        // A null study situation passes null straight to the week view.
        weekCheckView.setData(studySituation?.weekClockSituationList)
        getOverNum()
        getPrizeList()
        getStudyData()
        btn_submit.setOnClickListener {
            when (submitState) {
                0 -> {
                }
                1 -> {
                    finish()
                }
                2 -> {
                    acceptPrize()
                }
            }
        }
    }

    //本周达标人数
    fun getOverNum() {
        StudyModel.getOverNum(courseType.id)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ResultWeekTargetOver>() {

                // The count starts after the two-character prefix, so for over_number 12 the
                // highlight gets range(2, 3), covering both digits.
                override fun onSuccess(result: ResultWeekTargetOver) {

                    val content = "已有${result.weekTargetOverInfo.over_number}人完成"
                    tv_reach_num.text = VoiceSpannableString(this@CheckInReachActivity,
                        content).range(2, 2 + result.weekTargetOverInfo.over_number.toString().length - 1)
                        .textColor(ContextCompat.getColor(this@CheckInReachActivity,
                            R.color.colorAccent))

                }
            })
    }

    //最新的本周达标奖励记录
    fun getPrizeList() {
        StudyModel.getPrizeList(courseType.id)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ResultPrizeList>() {

                // A null or empty list leaves the banner layout at its layout-defined visibility;
                // only a non-empty feed creates the adapter, starts scrolling and shows it.
                override fun onSuccess(result: ResultPrizeList) {
                    val lists = result.lists
                    if (lists == null || lists.isEmpty()) {
                        return
                    }
                    prizeAdapter = PrizeAdapter(lists)
                    banner.setAdapter(prizeAdapter)
                    banner.start()
                    banner_layout.visibility = View.VISIBLE
                }
            })
    }


    // Inner class so setItem can check the activity's isFinishing.
    inner class PrizeAdapter(data: List<ResultPrize>) : BaseBannerAdapter<ResultPrize>(data) {
        override fun getView(parent: VerticalBannerView): View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_prize, null)


        /**
         * Binding is skipped once the activity is finishing, since the banner can still tick
         * before onDestroy stops it.
         */
        override fun setItem(view: View, data: ResultPrize) {
            JLog.d("isFinishing = $isFinishing")
            if (!isFinishing) {
                val tv = view.findViewById<TextView>(R.id.tv_prize)
                val ivHead = view.findViewById<CircleImageView>(R.id.iv_headImg)
                tv.text =
                    "${data.userInfo?.nickname}获得${data.userPointOrderInfo.point}积分"

                ivHead.loadHeadImg(data.userInfo?.avatar)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the vertical banner that getPrizeList started.
        banner.stop()
    }

    fun getStudyData() {
        // The second argument lists the two sections this screen reads from the result.
        UserModel.getStudyData(courseType.id, "currentWeekDocardInfo,weekTargetInfo")
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ResultStudyData>() {

                override fun onSuccess(result: ResultStudyData) {

                    val dayCount = result.currentWeekDocardInfo?.docard_day
                    val totalDayCount = result.weekTargetInfo?.week_target_day

                    val content = "已完成${dayCount}天，目标${totalDayCount}天"
                    // Reward points follow the weekly target: 3 days give 15, 5 give 20, 7 give 30
                    // and any other value, including null, falls back to 20.
                    val point = when (totalDayCount) {
                        3 -> 15
                        5 -> 20
                        7 -> 30
                        else -> 20
                    }

                    tv_ruler.text = getString(R.string.str_reward, point)

                    // Two highlights are layered: the first wraps the day count after the
                    // three-character prefix, the second wraps the output of the first and colours
                    // the target between the character after 标 and the last two characters. For 4
                    // of 5 days: range(3, 3) then range(8, 8).
                    tv_globe.text =
                        VoiceSpannableString(this@CheckInReachActivity, content)
                            .range(3, 3 + dayCount.toString().length - 1)
                            .textColor(ContextCompat.getColor(this@CheckInReachActivity,
                                R.color.colorAccent))
                            .let {
                                VoiceSpannableString(this@CheckInReachActivity, it)
                                    .range(content.indexOf("标") + 1, content.length - 2)
                                    .textColor(ContextCompat.getColor(this@CheckInReachActivity,
                                        R.color.colorAccent))
                            }

                    // Checked first, so a claimed reward shows as claimed even when the day count
                    // meets the target.
                    val isReceive = result.currentWeekDocardInfo?.is_recive_point
                    if (isReceive == true) {
                        btn_submit.background = ContextCompat.getDrawable(this@CheckInReachActivity,
                            R.drawable.bg_button_corner_gray_stroke)
                        btn_submit.setTextColor(Color.parseColor("#B2B4BA"))
                        btn_submit.text = "积分已领取"
                        submitState = 0
                    } else if ((dayCount ?: 0) >= (totalDayCount ?: 0)) {
                        btn_submit.background = ContextCompat.getDrawable(this@CheckInReachActivity,
                            R.drawable.bg_button_corner_active)
                        btn_submit.setTextColor(Color.WHITE)
                        btn_submit.text = "领取积分"
                        submitState = 2
                    } else {
                        btn_submit.background = ContextCompat.getDrawable(this@CheckInReachActivity,
                            R.drawable.bg_button_corner_green_stroke)
                        btn_submit.setTextColor(ContextCompat.getColor(this@CheckInReachActivity,
                            R.color.colorAccent))
                        btn_submit.text = "继续学习"
                        submitState = 1
                    }

                }
            })
    }

    //领取积分
    fun acceptPrize() {
        StudyModel.acceptPrize(courseType.id)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>() {

                // The dialog cannot be dismissed by back or outside taps; both refreshes then
                // reload the server state so the button can switch to the claimed style.
                override fun onSuccess(result: Any) {
                    BonusPointsDialog.newInstance()?.run {
                        this.isCancelable = false
                        this.show(supportFragmentManager, BonusPointsDialog.TAG)
                    }

                    getOverNum()
                    getStudyData()
                }
            })
    }

}
