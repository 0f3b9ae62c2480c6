/*
 * Shows a check-in screen: it reads the course, theme and check-in type from the Intent, loads the
 * study situation and share data together, fills the week view and the time and day labels, and
 * submits the check-in when the user confirms. getData stores mResultShareData, which addCheckIn
 * later reads for the study time and, for type 1, hands to CheckInShareActivity. If confirm is
 * tapped before that load finishes, the study time falls back to 0 and a null share object is
 * passed on. start1 and start2 set the extras that onCreate reads.
 */
package com.telrilio.english.module.study.checkin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.dd.ShadowLayout
import com.telrilio.english.R
import com.telrilio.english.event.CheckinSuccessEvent
import com.telrilio.english.event.ObtainSuccessEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.StudyModel
import com.telrilio.english.module.study.bean.ResultCheckin
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.bean.StudySituation
import com.telrilio.english.utils.SystemProfileUtils
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.widget.WeekCheckView
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.widget.SpecialTextView
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import org.greenrobot.eventbus.EventBus

/**
 * Describe: 课后打卡
 *
 */
class CheckInActivity : BaseActivity() {

    private var mCourseInfo: CourseInfo? = null
    var mResultShareData: ResultShareData? = null
    var mSeriesId = 0
    //1：课时结束时的打卡 2：专项打卡
    private var mCheckinType = -1
    /**
     * Stays -1 unless checkin_themeid is sent, and only start2 sends it; the value goes to the
     * check-in request.
     */
    private var mThemeId = -1L
    private var mThemeName : String ?=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        mCourseInfo = intent.getParcelableExtra("checkin_courseinfo")
        mSeriesId = mCourseInfo?.series_id?:0
        mThemeId = intent.getLongExtra("checkin_themeid",-1)
        mThemeName = intent.getStringExtra("checkin_themename")
        // Defaults to 1 when the extra is absent, and only type 1 shows the learning-situation
        // card below.
        mCheckinType = intent.getIntExtra("checkin_type",1)

        getData()
        findViewById<Toolbar>(R.id.check_toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { addCheckIn() }
        if(mCheckinType==1){
            findViewById<ShadowLayout>(R.id.layout_learn_situation).visibility =View.VISIBLE
        }
    }

    fun getData() {
        // Zips the two requests so the views update once, only after both have emitted, with
        // ZipResult pairing their results; both are bound to DESTROY so no update runs after the
        // activity is gone.
        Observable.zip(
                StudyModel.studyApi.getStudySituation(mSeriesId)
                        .compose(RxSchedulerHelper.io_main())
                        .compose(this.bindUntilEvent(ActivityEvent.DESTROY)),
                StudyModel.getShareData(3, mSeriesId)
                        .compose(this.bindUntilEvent(ActivityEvent.DESTROY)),
                BiFunction<HttpResult<StudySituation>, HttpResult<ResultShareData>, ZipResult>
                { t1, t2 -> ZipResult(t1.result as StudySituation, t2.result as ResultShareData) }
        ).subscribe({
            // Any series other than STANDARD.id gets purple, including 0 when no course was
            // passed.
            val color = if (mSeriesId == CourseType.STANDARD.id) ContextCompat.getColor(this, R.color.colorPrimary)
            else ContextCompat.getColor(this, R.color.purple)
            findViewById<WeekCheckView>(R.id.weekCheckView).initStyle(color)
            findViewById<WeekCheckView>(R.id.weekCheckView).setData(it.studySituation.weekClockSituationList)
            // study_time becomes a Long for getStudyTime, with 0 when the docard info is missing.
            findViewById<SpecialTextView>(R.id.tv_learn_time).text = getStudyTime((it.resultShareData.docardInfo?.study_time?:0).toLong()).toString()
            findViewById<SpecialTextView>(R.id.tv_learn_day).text = "${it.resultShareData.docardInfo?.docard_day?:0}"
            // Stored for addCheckIn, which reads its study time and, for type 1, replaces its
            // docard info.
            mResultShareData = it.resultShareData
        }, {
        })
    }

    fun addCheckIn() {
        // Sends the study time (0 if the share data has not loaded), the series, the type, the
        // course id (0 without a course) and the theme id.
        StudyModel.addCheckin(mResultShareData?.docardInfo?.study_time?:0, mSeriesId
                ,mCheckinType,mCourseInfo?.id?:0,mThemeId).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ResultCheckin>() {
                    override fun onSuccess(result: ResultCheckin) {

                        if(mCheckinType == 1){
                            // Swaps in the docard info from the check-in response before the share
                            // screen receives the object.
                            mResultShareData?.docardInfo = result.docardInfo
                            CheckInShareActivity.start(this@CheckInActivity, CourseType.parse(mSeriesId),mResultShareData,result.docard_id )
                    }
                        if (mCheckinType == 2) {
                            SystemProfileUtils.disableCetCheckinRemind(this@CheckInActivity)
                        }

                        // Posted for every check-in type, after the type-specific work above.
                        EventBus.getDefault().post(CheckinSuccessEvent(CourseType.parse(mSeriesId)))
                        if (mCheckinType == 1) {
                            // Only type 1 check-ins in series 1 read the stored remind flag, and
                            // ObtainSuccessEvent is posted only when that flag is set.
                            if (mSeriesId == 1){
                                val needExamined = SystemProfileUtils.getIshowCourseSalesRemind(this@CheckInActivity)
                                if (needExamined) {
                                    EventBus.getDefault().post(ObtainSuccessEvent())
                                }
                            }
                        }
                        // The screen closes only from onSuccess, so it stays open if the request
                        // does not succeed.
                        finish()


                    }
                })
    }

    companion object {

        /**
         * 课后打卡，直接打卡跳转
         */
        fun start1(context: Context, courseInfo: CourseInfo?, checkin_type : Int? = 1) {
            context.startActivity(Intent(context, CheckInActivity::class.java).apply {

                // start1 sends no theme extras, so the activity keeps mThemeId at -1 and
                // mThemeName null.
                putExtra("checkin_type",checkin_type)
                putExtra("checkin_courseinfo",courseInfo )
            })
        }

        /**
         * 专项打卡
         */
        fun start2(context: Context, courseInfo: CourseInfo?,theme_id : Long? = -1, theme_name: String? ="" , checkin_type : Int?=2) {
            context.startActivity(Intent(context, CheckInActivity::class.java).apply {

                putExtra("checkin_courseinfo",courseInfo )
                putExtra("checkin_themeid",theme_id )
                putExtra("checkin_themename",theme_name )
                putExtra("checkin_type",checkin_type )
            })
        }
    }

    /**
     * Holds the zipped pair; being inner, each instance also keeps a reference to the activity.
     */
    inner class ZipResult(val studySituation: StudySituation, val resultShareData: ResultShareData)
}
