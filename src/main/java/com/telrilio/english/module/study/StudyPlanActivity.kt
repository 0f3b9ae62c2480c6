/*
 * Shows and edits one course's study plan: the course type and course id arrive as intent extras
 * set by start, and onCreate fetches the plan from the server. Every user action, and a
 * level-change event from EventBus, copies the cached mStudyPlanInfo with one field changed and
 * passes it to modifyStudyPlanInfo. That method posts the change and, on success, calls
 * getStudyPlanInfo, which replaces the cache and redraws the views. The views therefore change
 * only after the server confirms. Until the first fetch succeeds the cache is null, so every edit
 * is dropped.
 */
package com.telrilio.english.module.study

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.telrilio.english.ChooseTimeDialog
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.event.ChangeLevelEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.study.bean.StudyPlan
import com.telrilio.english.module.study.bean.StudyPlanEntity
import com.telrilio.english.module.study.bean.StudyPlanInfo
import com.telrilio.english.utils.TimeUtil
import com.telrilio.english.utils.appendToken
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.afollestad.materialdialogs.MaterialDialog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SwitchView
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_study_plan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StudyPlanActivity : BaseActivity(), ChooseTimeDialog.ChooseTimeListener {

    companion object {
        @JvmStatic
        fun start(context: Activity, courseType: CourseType, courseId: Int) {
            // The keys "data" and "lesson_course_id" must match the ones onCreate reads back.
            val intent = Intent(context, StudyPlanActivity::class.java)
            intent.putExtra("data", courseType.id)
            intent.putExtra("lesson_course_id", courseId)
            context.startActivity(intent)
        }
    }

    private lateinit var courseType:CourseType //课程类型
    /**
     * The course whose plan is fetched and modified. It is 0 when the intent has no
     * "lesson_course_id" extra.
     */
    var courseId = 0
    /**
     * Last plan returned by the server, or null before the first successful fetch. Edits copy it
     * rather than change it, so it changes only through getStudyPlanInfo.
     */
    var mStudyPlanInfo :StudyPlanInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_study_plan)
        setCenterTitle("学习目标与计划")
        EventBus.getDefault().register(this)


        courseType = CourseType.parse(intent.getIntExtra("data", 0))
        courseId = intent.getIntExtra("lesson_course_id",0)
        // Sets the first visibility before any data arrives. getStudyPlanInfo applies the same
        // rules again after each fetch.
        when(courseType){
            CourseType.STANDARD -> {
                layout_gold_level.switchVisible(true)
                layout_study_plan.switchVisible(true) //开启
                layout_study_remind.switchVisible(true)
                layout_remind_time.switchVisible(true)
            }else -> {
                layout_gold_level.switchVisible(false)
                layout_study_plan.switchVisible(true)//开启
                layout_study_remind.switchVisible(false)//false
                layout_remind_time.switchVisible(false)
            }
        }

        // The result is needed by every listener below, because they all copy mStudyPlanInfo.
        getStudyPlanInfo(courseId)


        val plans = StudyPlan.values()
        layout_study_plan.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Reads the cache when the dialog opens, so the preselected item reflects the last
                // fetched plan.
                val plan = StudyPlan.parse(mStudyPlanInfo?.plan)
                MaterialDialog.Builder(this@StudyPlanActivity)
                        .title("学习计划")
                        .content("修改计划后,下周开始生效")
                        .items(plans.filter { it != StudyPlan.UNKNOWN }.map { it.text })
                        .itemsCallbackSingleChoice(plans.indexOf(plan), { dialog, itemView, which, text ->
                            //修改学习计划.
                            val info = mStudyPlanInfo?.copy(plan = plans.get(which).id)
                            // The copy carries the new plan id, so the plan==0 check in
                            // modifyStudyPlanInfo tests the choice rather than the old plan.
                            modifyStudyPlanInfo(courseId,info)
                            true
                        })
                        .build()
                        .show()
            }
        })

        //开启关闭提醒
        switch_remind.setOnStateChangedListener(object :SwitchView.OnStateChangedListener{
            override fun toggleToOn(view: SwitchView?) {
                JLog.e("SwitchView", "toggleToOn")

                // The switch is not changed back here. Its shown state is set from the server
                // value by updateRemindState after the refetch.
                val info = mStudyPlanInfo?.copy(is_remind = 1)
                modifyStudyPlanInfo(courseId,info)
            }

            override fun toggleToOff(view: SwitchView?) {
                JLog.e("SwitchView", "toggleToOff")
                val info = mStudyPlanInfo?.copy(is_remind = 0)
                modifyStudyPlanInfo(courseId,info)
            }
        })

        layout_study_remind.setOnClickListener{
            // Tapping the row sends the opposite of the switch's current state, the same request
            // the switch itself would send.
            val info = mStudyPlanInfo?.copy(is_remind = if (switch_remind.opened) 0 else 1)
            modifyStudyPlanInfo(courseId,info)
        }
        layout_remind_time.setOnClickListener{
            // A null remind_time is read as 0 before it is split into hour and minute.
            val dateEntity = TimeUtil.getDateEntity(mStudyPlanInfo?.remind_time?:0)
            val hour = dateEntity.hour
            val minute = dateEntity.minute
            ChooseTimeDialog.newInstance(hour,minute).show(supportFragmentManager, ChooseTimeDialog.TAG)
        }
    }

    //选择时间回调
    override fun onChooseTime(hour: Int, minute: Int, timeText: String) {
        // Stores the chosen time as seconds, e.g. 7:30 gives (7*60+30)*60 = 27000. This is the
        // same form that getDateEntity reads back in updateRemindTime.
        val info = mStudyPlanInfo?.copy(remind_time = (hour*60+minute)*60L)
        modifyStudyPlanInfo(courseId,info)

    }

    private fun updateRemindTime(time:Long) {
        val dateEntity = TimeUtil.getDateEntity(time)
        val hour = dateEntity.hour
        val minute = dateEntity.minute
        // The hour is printed as is, and the minute goes through TimeUtil.getMinuteString.
        tv_remind_time.text = "$hour:${TimeUtil.getMinuteString(minute)}"
    }


    internal fun updateRemindState(){
        // A null plan or null is_remind counts as off.
        val isRemind = mStudyPlanInfo?.is_remind?.toBoolean() ?: false
        switch_remind.opened = isRemind
        // Hides the reminder time row when reminders are off. This overrides the visibility that
        // getStudyPlanInfo set just before.
        layout_remind_time.switchVisible(isRemind)
        if (isRemind) updateRemindTime(mStudyPlanInfo?.remind_time?:0)
        else tv_remind_time.text = null
    }


    /**
     * 修改计划
     */
    internal fun modifyStudyPlanInfo(courseId:Int,studyPlanInfo: StudyPlanInfo?) {
        // A null plan (no fetch done yet) drops the change with no message.
        studyPlanInfo ?: return
        // No request is sent while no plan is chosen. Until a plan is set, reminder and level
        // edits are refused with a toast too.
        if (studyPlanInfo.plan==0){
            ToastUtil.toast(this,"请先选择学习计划")
            return
        }

        when(courseType){
            // Standard courses send all four plan fields.
            CourseType.STANDARD ->  StudyModel.studyApi.modifyStudyPlanInfo(courseId,studyPlanInfo.plan,studyPlanInfo.remind_time,studyPlanInfo.to_level,studyPlanInfo.is_remind)
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)){
                        override fun onSuccess(t: Any?) {
                            // Refetches instead of keeping the local copy, so the screen shows
                            // what the server stored.
                            getStudyPlanInfo(courseId)
                        }
                    })
            CourseType.MORNING_READING -> {
                // Morning-reading courses send only the plan and pass null for the reminder time,
                // level and reminder flag. Other course types send nothing.
                StudyModel.studyApi.modifyStudyPlanInfo(courseId,studyPlanInfo.plan,null,null,null)
                        .compose(RxSchedulerHelper.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)){
                            override fun onSuccess(t: Any?) {
                                getStudyPlanInfo(courseId)
                            }
                        })
            }
            else -> {}
        }

    }

    //课程升级后学习目标同时变更
    @Subscribe
    fun onReceiveEvent(changeLevelEvent: ChangeLevelEvent) {
        // Puts the new level from the event into to_level and saves it the same way as the other
        // edits.
        val info = mStudyPlanInfo?.copy(to_level = changeLevelEvent.level)
        modifyStudyPlanInfo(courseId,info)

    }

    /**
     * 获取学习计划信息
     */
    internal fun getStudyPlanInfo(courseId:Int) {
        // Both this request and the modify requests are tied to DESTROY, so no callback touches
        // the views after the activity is destroyed.
        StudyModel.studyApi.getStudyPlanInfo(courseId)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<StudyPlanEntity>(getProgressDialog(false)) {
                    override fun onSuccess(t: StudyPlanEntity?) {
                        // A null entity clears the cache, and later edits are then ignored until a
                        // new fetch succeeds.
                        mStudyPlanInfo = t?.studyPlan

                        //设置view
                        when (courseType) {
                            CourseType.STANDARD -> {
                                layout_gold_level.switchVisible(true)
                                layout_study_plan.switchVisible(true) //开启
                                layout_study_remind.switchVisible(true)
                                // This row is made visible here, but updateRemindState below may
                                // hide it again, so that call must stay after this line.
                                layout_remind_time.switchVisible(true)

                                // The level text is blank when there is no target level or it is
                                // 0, otherwise it reads, e.g., "LV.3".
                                tv_gold_level.text =
                                        if (mStudyPlanInfo == null || mStudyPlanInfo?.to_level == null || mStudyPlanInfo?.to_level == 0) null
                                        else "LV." + mStudyPlanInfo?.to_level
                                // The listener is replaced on each fetch and reads mStudyPlanInfo
                                // when tapped, so the URL carries the current level and target
                                // level as query values.
                                layout_gold_level.setOnClickListener {
                                    WebViewActivity.start(this@StudyPlanActivity,
                                            "${Constant.StaticHtml.CHOOSE_GOAL_LEVEL.appendToken()}&level=${mStudyPlanInfo?.level}&tolevel=${mStudyPlanInfo?.to_level}")
                                }
                                updateRemindState()
                            } //查询完成 设置默认闹钟是否开启
                            CourseType.MORNING_READING -> {
                                layout_gold_level.switchVisible(false)
                                layout_study_plan.switchVisible(true)//开启
                                layout_study_remind.switchVisible(false)//false
                                layout_remind_time.switchVisible(false)
                                tv_gold_level.text = null
                            }
                            else -> {}
                        }

                        // The plan label is blank when the plan id does not parse to a known
                        // StudyPlan.
                        val plan = StudyPlan.parse(mStudyPlanInfo?.plan)
                        tv_study_plan.text = if (plan != StudyPlan.UNKNOWN) plan.text else null
                    }
                })
    }
}
