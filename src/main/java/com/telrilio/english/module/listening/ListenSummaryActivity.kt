/*
 * Shows the result screen after a listening lesson. It displays the score, the title, a star
 * rating with its description, and a pass or fail look chosen from the course summary in the
 * launching intent. onCreate reads the extras written by start, fills the views, sets up a chained
 * entry animation and wires the two buttons. The button bar is hidden below its own height after
 * layout and slides in only after the star animation and the score bounce end, so buttonHeight
 * links the posted runnable to that chain. On a fail, confirm parses the lesson again and reopens
 * the study screen.
 */
package com.telrilio.english.module.listening

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCurrentTopicEvent
import com.telrilio.english.module.lesson.bean.CourseSummary
import com.telrilio.english.module.lesson.bean.LessonCategory
import com.telrilio.english.module.lesson.bean.SuccessInfo
import com.telrilio.english.module.lesson.getDescriptionByStar
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SpecialTextView
import org.greenrobot.eventbus.EventBus

/**
 * 听课结束后的课程详情展示
 */
class ListenSummaryActivity : BaseActivity(){

    /**
     * Reused on a retry both to parse the lesson and to relaunch the study screen.
     */
    private lateinit var lessonCategory: LessonCategory
    /**
     * Drives which star views are selected and which description text is shown.
     */
    private var starNum = 0
    private var courseSummary: CourseSummary? = null
    /**
     * Height of the button bar in pixels, measured after layout. It is both the offset that hides
     * the bar and the start value of its slide-up, and it stays 0 until the posted runnable runs.
     */
    internal var buttonHeight = 0
    /**
     * Passed through unchanged to ListeningStudyActivity when the lesson is retried.
     */
    private var lastScore: Int = 0

    // Back is disabled; the page is left through its buttons.
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listen_summary)
        // Missing int extras fall back to 0, so a launch without them shows a score of 0 and no
        // selected stars.
        val finalScore = intent.getIntExtra("score", 0)
        lastScore = intent.getIntExtra("lastScore", 0)
        findViewById<SpecialTextView>(R.id.tv_score).setText(finalScore.toString())
        val topicTitle = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_title).setText(topicTitle)
        starNum = intent.getIntExtra("startNum", 0)
        lessonCategory = intent.getParcelableExtra("lesson_entity")

        this.courseSummary = intent.getParcelableExtra("data")
        findViewById<TextView>(R.id.tv_description).setText(getDescriptionByStar(starNum))

        val successInfo: SuccessInfo? = courseSummary?.successInfo
        // A missing summary or successInfo counts as a fail, so the retry state is shown.
        val isPass = if (courseSummary != null && successInfo != null) {
            successInfo.is_success.toBoolean()
        } else {
            false
        }

        // Visibility follows !isPass, so the close button goes with the retry state; on a pass,
        // confirm is the way out.
        switchVisible(findViewById<ImageView>(R.id.btn_close), !isPass)
        if (isPass) {
            findViewById<TextView>(R.id.btn_confirm).setText("通关")
            ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.layout_container), ContextCompat
                    .getDrawable(this@ListenSummaryActivity, R.drawable.bg_summary_pass))
        } else {
            findViewById<TextView>(R.id.btn_confirm).setText("再试一次")
            ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.layout_container), ContextCompat
                    .getDrawable(this@ListenSummaryActivity, R.drawable.bg_summary_not_pass))
        }
        // initStateBar lays the window out full-screen under a transparent status bar, so the
        // title bar is pushed down by the status bar height.
        val params = findViewById<RelativeLayout>(R.id.layout_title).getLayoutParams() as
                ViewGroup.MarginLayoutParams
        params.topMargin = DisplayUtil.getStatusBarHeight(this)
        findViewById<RelativeLayout>(R.id.layout_title).setLayoutParams(params)

        // When the star row's layout animation ends, the score block bounces for 700 ms. The
        // button bar then slides from buttonHeight to 0 while the description fades from alpha 0
        // to 1, both over 300 ms.
        findViewById<LinearLayout>(R.id.layout_star).setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                YoYo.with(Techniques.BounceIn)
                        .withListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                val animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.layout_button),
                                        "translationY", *floatArrayOf(buttonHeight.toFloat(), 0f))
                                animator.setDuration(300)
                                animator.interpolator = AccelerateDecelerateInterpolator()
                                animator.start()

                                val alphaAnim = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_description),
                                        "alpha", 0f, 1f)
                                alphaAnim.duration = 300
                                alphaAnim.addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator?) {
                                        super.onAnimationEnd(animation)
                                    }
                                })
                                alphaAnim.start()
                            }
                        })
                        .duration(700)
                        .playOn(findViewById<LinearLayout>(R.id.layout_score))
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // Posted so it runs after the first layout pass, when getHeight returns the real size;
        // read directly in onCreate it would be 0. The bar is shifted down by exactly its height
        // so it starts out of view.
        findViewById<LinearLayout>(R.id.layout_button).post(object : Runnable {
            override fun run() {
                buttonHeight = findViewById<LinearLayout>(R.id.layout_button).getHeight()
                findViewById<LinearLayout>(R.id.layout_button).translationY = buttonHeight.toFloat()
            }
        })

        val count = findViewById<LinearLayout>(R.id.layout_star).getChildCount()
        // Stars fill from the left. With starNum 2 and three children, children 0 and 1 are
        // selected; 0 selects none, and a value above the child count selects all.
        for (position in 0 until count) {
            val iv_star = findViewById<LinearLayout>(R.id.layout_star).getChildAt(position)
            iv_star.isSelected = position < starNum
        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener(object : View
                .OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(object : View
                .OnClickListener {
            override fun onClick(v: View) {
                if (isPass) {
                    JLog.e("isFinishAllCourse", "解锁下一个Topic")
                    finish()
                } else {
                    //解析lesson详情
                    val entity = ListenLessonParse().parseListenLesson(lessonCategory)
                    // Only a parsed lesson is posted as the new current topic and reopened with
                    // the same category and lastScore; otherwise a toast is shown. Either way this
                    // screen then finishes.
                    if (entity != null) {
                        EventBus.getDefault().post(ChangeCurrentTopicEvent(null, entity))
                        ListeningStudyActivity.start(this@ListenSummaryActivity, lessonCategory, lastScore)
                    } else {
                        ToastUtil.toast(this@ListenSummaryActivity, "加载课程失败")
                    }
                    finish()
                }
            }
        })
    }

    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    companion object {

        /**
         * Each argument goes under the key onCreate reads; the star count goes under "startNum".
         * Request code 100 is what the caller's onActivityResult receives.
         */
        fun start(context: Activity, title: String?, score: Int, starNum: Int,
                  courseSummary: CourseSummary?, lessonCategory: LessonCategory, lastScore: Int) {
            val localIntent = Intent(context, ListenSummaryActivity::class.java)
            localIntent.putExtra("data", courseSummary)
            localIntent.putExtra("title", title)
            localIntent.putExtra("startNum", starNum)
            localIntent.putExtra("score", score)
            localIntent.putExtra("lastScore", lastScore)
            localIntent.putExtra("lesson_entity", lessonCategory)
            context.startActivityForResult(localIntent, 100)
        }
    }
}
