/*
 * Base fragment for lesson pages: it reads a page packet and an extra bundle from its arguments,
 * picks a strategy from the lesson mode, and may hook a countdown listener onto the shared
 * CountDownHelper. onViewCreated adds a coin label to the parent FrameLayout. Subclasses score an
 * answer with lessonEvaluat, show the reward with playCoin or playCoinSound, then leave with
 * exitFragmentNow or exitFragmentDelay. Those exits release the Player and SingEngineManager
 * before the ILessonBridge host changes page. A LessonSuspendEvent from EventBus sets
 * mProcessSuspend, which stops any delayed exit still pending. onDetach undoes the bridge,
 * EventBus and timer registrations made earlier.
 */
package com.telrilio.english.module.lesson

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.player.Audio
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.WarnToneManager
import com.melmemex.app.BaseFragment

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.jiongbull.jlog.JLog

open class BaseLessonFragment : BaseFragment() {
    private var mRootView: View? = null
    lateinit var mLessonExtroBundle: LessonExtroBundle
    lateinit var mLessonPagePacket: LessonPagePacket
    lateinit var mTvCoin: TextView
    /**
     * Set in onAttach and cleared in onDetach, so every bridge call is null-safe and becomes a
     * no-op once the fragment is detached.
     */
    var iBridge: ILessonBridge? = null
    /**
     * Non-null only when the host is a NormalLessonActivity; passage, bottom-sheet and
     * resource-file calls do nothing without it.
     */
    var normalLessonActivity: NormalLessonActivity? = null
    /**
     * Seconds elapsed on the countdown, truncated; it is updated on each tick and used by
     * lessonEvaluat when no explicit time is given.
     */
    var mUseTime: Int = 0
    /**
     * Set only in the timer-finish path for page types other than 8 and 13.
     */
    var mIsOverTime: Boolean = false
    lateinit var mStrategy: BaseLessonStrategy
    private var mOnTimerListener: CountDownHelper.OnTimerListener? = null
    /**
     * Last suspend flag received from LessonSuspendEvent; exitFragmentDelay reads it when its
     * delay fires.
     */
    var mProcessSuspend: Boolean = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            // The host must implement ILessonBridge; otherwise this cast throws a
            // ClassCastException.
            iBridge = context as ILessonBridge
        }
        if (context is NormalLessonActivity) {
            normalLessonActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A positive layoutId is inflated without attaching to the container; otherwise the base
        // class supplies the view.
        mRootView = if (layoutId > 0) inflater.inflate(layoutId, container, false)
        else super.onCreateView(inflater, container, savedInstanceState)
        return mRootView
    }

    /**
     * Returns null when the host is not a NormalLessonActivity.
     */
    fun getResourceFile(fileName: String?) = normalLessonActivity?.getResourceFile(fileName)
    /**文件不存在则返回空字符串*/
    fun getFilePath(fileName: String) = (if (mLessonExtroBundle.lessonMode == 3)
        LessonCacheManager.getExamResourcePath(fileName)
    else getResourceFile(fileName)?.absolutePath.orEmpty())
        .run {
            if (!FileUtils.isFileExists(this)) "" else this
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Both parcelables must be present in the arguments; a missing arguments bundle fails on
        // the !! here.
        mLessonPagePacket = arguments!!.getParcelable("lesson_page_bundle")
        mLessonExtroBundle = arguments!!.getParcelable("lesson_extra_bundle")
        //控制显示原文按钮
        normalLessonActivity?.apply {
            val parentId = mLessonPagePacket.statement
            // The passage button is shown only for lessonPartType 2 pages whose type is neither
            // 100 nor 200. Only that case also makes the bottom sheet draggable and starts it
            // closed.
            when {
                mLessonPagePacket.lessonPartType != 2 -> changeShowPassageVisible(false, parentId)
                mLessonPagePacket.type == 100
                        || mLessonPagePacket.type == 200 ->
                    changeShowPassageVisible(false, parentId)
                else -> {
                    changeShowPassageVisible(true, parentId)
                    //设置可滑动
                    changeBottomSheetEnable(true)
                    changeBottomSheetLayoutState(false)
                }
            }
        }

        // The bundles must be assigned before this call, because initConfig branches on lessonMode
        // and passes mLessonPagePacket to the strategy.
        mStrategy = initConfig()

        if (mStrategy.needCountDown) {
            mOnTimerListener = object : CountDownHelper.OnTimerListener {
                override fun onTick(millisUntilFinished: Long, totalMillis: Long) {
                    iBridge?.onCountDown(millisUntilFinished, totalMillis)
                    JLog.d("millisUntilFinished = $millisUntilFinished  totalMillis = $totalMillis")
                    // Example: totalMillis 30000 and millisUntilFinished 12500 give 17500 ms, and
                    // integer division by 1000 gives 17 seconds.
                    mUseTime = (totalMillis - millisUntilFinished).toInt() / 1000
                }

                override fun onFinish() {
                    // The subclass hook runs before the tone starts. The type-specific handling
                    // below waits until tone 20 reports completion.
                    onTimeOver()
                    WarnToneManager.play(20, object : IWarningStateListenerAdapter() {
                        override fun onCompleted(audio: Audio?) {
                            when (mLessonPagePacket.type) {
                                // Type 8 deliberately does nothing after the tone.
                                8 -> {
                                }
                                13 ->
                                    onSpellFillBlankTimeOver()
                                else -> {
                                    // Default path: mark the page as overtime, cancel the engine,
                                    // stop the shared timer, then leave through the delayed exit,
                                    // which a suspend can still block.
                                    mIsOverTime = true
                                    SingEngineManager.get().cancel()
                                    CountDownHelper.get().stop()
                                    exitFragmentDelay()
                                }
                            }
                        }
                    })
                }
            }
            // Registration happens here, but the timer itself runs only after startCountDown.
            CountDownHelper.get().registTimerListener(mOnTimerListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iBridge?.onPageStart()
        // 附加coin View
        val rootContainer = mRootView?.parent as FrameLayout
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.apply {
            gravity = Gravity.RIGHT
            rightMargin = ConvertUtils.dp2px(10f)
            topMargin = ConvertUtils.dp2px(10f)
        }
        // The label starts invisible and is shown only by the coin animations.
        mTvCoin = TextView(context)
        mTvCoin.apply {
            visibility = View.INVISIBLE
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.color_coin))
            setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context, R.drawable.ic_coin
                ), null, null, null
            )
            compoundDrawablePadding = ConvertUtils.dp2px(3f)
            layoutParams = params
            gravity = Gravity.CENTER_VERTICAL
        }
        rootContainer.addView(mTvCoin)
    }

    /**
     * lesson 结束后上层计算金币 连击数
     * @param score 当前题目得分
     * @param fillBlankNums 需要填空次数
     * @param userTime 用户答题时间
     */
    fun lessonEvaluat(
        score: Int,
        fillBlankNums: Int = 0,
        userTime: Int = -1
    ) {
        // A userTime of -1 means that the countdown-derived mUseTime is used instead.
        mLessonPagePacket.updateScoreAndCoin(
            score, mLessonExtroBundle.lessonMode,
            if (userTime == -1) mUseTime else userTime, fillBlankNums
        )
        // Combo bonuses apply only in lessonMode 2.
        if (mLessonExtroBundle.lessonMode == 2) {
            // 成功
            if (mLessonPagePacket.isCorrect()) {
                mLessonExtroBundle.comboSucceed++
                // 连击达到3次奖励coin
                if (mLessonExtroBundle.comboSucceed >= 3) {
                    // The bonus equals the current streak. The third correct answer in a row adds
                    // 3 coins and the fourth adds 4; the first two add nothing.
                    mLessonPagePacket.coin = mLessonPagePacket.coin + mLessonExtroBundle.comboSucceed
                }
            } else {
                // 失败
                mLessonExtroBundle.comboSucceed = 0
                // On a miss, the bridge immediately gets the reset streak with unchanged
                // totalCoins. On a hit, the update instead comes at the end of the coin animation.
                iBridge?.onUpdateExtroInfo(mLessonExtroBundle.totalCoins, mLessonExtroBundle.comboSucceed, null)
            }
        }
    }

    /**
     * play 金币音效完成通知
     */
    fun playCoinSound(): Observable<Audio> {
        // 获得了coin
        return if (mLessonPagePacket.coin > 0) {
            // The label text is set as soon as this method is called, but the tone and animation
            // start only when the Observable is subscribed. Each subscription plays them again.
            mTvCoin.text = "+ ${mLessonPagePacket.coin}"
            return Observable.create { emitter ->
                WarnToneManager.play(30, object : IWarningStateListenerAdapter() {
                    override fun onStart(audio: Audio?) {
                        JLog.e("WarnToneManager", "onStart")
                        // coin淡入动画
                        YoYo.with(Techniques.FadeInUp)
                            .duration(600)
                            .repeat(0)
                            .onStart(object : YoYo.AnimatorCallback {
                                override fun call(animator: Animator?) {
                                    mTvCoin.visibility = View.VISIBLE
                                }
                            })
                            .onEnd(object : YoYo.AnimatorCallback {
                                override fun call(animator: Animator?) {
                                    mTvCoin.visibility = View.GONE
                                    // update 金币
                                    iBridge?.onUpdateExtroInfo(
                                        mLessonExtroBundle.totalCoins + mLessonPagePacket.coin,
                                        mLessonExtroBundle.comboSucceed, null
                                    )
                                }
                            })
                            .playOn(mTvCoin)
                    }

                    override fun onCompleted(audio: Audio?) {
                        JLog.e("WarnToneManager", "onCompleted")
                        // Emits a single item once the tone finishes, so subscribers can chain the
                        // next step after the sound rather than after the animation.
                        emitter.onNext(audio ?: Audio.fromAssert(""))
                    }
                })
            }
        } else
            Observable.create { it.onNext(Audio.fromAssert("")) }
    }

    /**
     * play 金币音效
     */
    fun playCoin(onCompletionListener: () -> Unit = {}) {
        // 获得了coin
        if (mLessonPagePacket.coin > 0) {
            mTvCoin.text = "+ ${mLessonPagePacket.coin}"
            // Unlike playCoinSound, the animation starts immediately and the tone is started from
            // its onStart. The callback therefore fires when the tone ends, not when the fade
            // ends.
            val avd = YoYo.with(Techniques.FadeInUp)
                .duration(600)
                .repeat(0)
                .onStart(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator?) {
                        mTvCoin.visibility = View.VISIBLE
                        playWarningAudio(30, onCompletionListener)
                    }
                })
                .onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator?) {
                        // The displayed total is totalCoins plus this page's coins; the bundle's
                        // totalCoins field itself is not changed here.
                        mTvCoin.visibility = View.GONE
                        // update 金币
                        iBridge?.onUpdateExtroInfo(
                            mLessonExtroBundle.totalCoins + mLessonPagePacket.coin,
                            mLessonExtroBundle.comboSucceed, null
                        )
                    }
                })
            avd.playOn(mTvCoin)
        } else
            onCompletionListener()
    }

    /**
     * lesson 终止
     */
    open fun onLessonSuspendEvent() {
    }

    @Subscribe
    fun onLessonSuspendEventFake(event: LessonSuspendEvent) {
        // The flag is stored before the hook runs, so overrides can read the new value of
        // mProcessSuspend.
        mProcessSuspend = event.suspend
        onLessonSuspendEvent()
    }

    /**
     * 倒计时结束， 需要提交成绩的请在当前方法实现
     */
    open fun onTimeOver() {
    }

    /**
     * 填空题、拼单词答题时间结束
     */
    open fun onSpellFillBlankTimeOver() {}

    /**
     * 配置管理类
     */
    open fun initConfig(): BaseLessonStrategy {
        // lessonMode 2 selects the gaming strategy and 3 the exam strategy; any other mode gets
        // the plain base strategy.
        return if (mLessonExtroBundle.lessonMode == 2)
            BaseLessonStrategy.GameingLessonStrategy(mLessonPagePacket)
        else if (mLessonExtroBundle.lessonMode == 3)
            BaseLessonStrategy.ExamLessonStrategy(mLessonPagePacket)
        else BaseLessonStrategy()
    }

    /**
     * 播放通知
     */
    fun playWarningAudio(
        warnToneId: Int, onCompletionListener: () -> Unit = {}
    ) {
        // Stops whatever the shared Player is doing so the tone does not overlap it.
        Player.getInstance().cancel()
        WarnToneManager.play(warnToneId, object : IWarningStateListenerAdapter() {
            override fun onCompleted(audio: Audio?) {
                onCompletionListener()
            }
        })
    }

    /**
     * 开始计时
     */
    fun startCountDown() {
        // The timer starts only if the strategy requests a countdown; ticks reach the listener
        // registered in onCreate.
        if (mStrategy.needCountDown) {
            CountDownHelper.get().start(mStrategy.countdownTime)
        }
    }

    /**
     * 释放播放器并切换到上一页
     */
    internal fun prePage() {
        // Playback and the speech engine are stopped before the bridge switches pages, so nothing
        // keeps playing into the next page.
        Player.getInstance().releasePlayer()
        SingEngineManager.get().cancel()
        iBridge?.onPagePre()
    }

    /**
     * 释放播放器并切换到下一页
     */
    internal fun nextPage(isUserAction: Boolean? = false) {
        Player.getInstance().releasePlayer()
        SingEngineManager.get().cancel()
        iBridge?.onPageNext(isUserAction)
    }

    /** 滑出当前页面后切换页面
     * @param view 要移动的view
     * @param isNext true 左移
     * @param isUserAction 是否用户主动操作
     */
    fun exitFragmentNow(
        view: View? = mRootView,
        isNext: Boolean? = true,
        isUserAction: Boolean? = false
    ) {
        // Direction follows isNext == true, so a null isNext is treated like false and goes to the
        // previous page.
        val avd = YoYo.with(
            if (isNext == true) Techniques.SlideOutLeft
            else Techniques.SlideOutRight
        )
            .duration(300)
            .repeat(0)
            .onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator?) {
                    if (isNext == true) {
                        // The page change happens only when the 300 ms slide animation ends.
                        nextPage(isUserAction)
                    } else {
                        prePage()
                    }
                }
            })
        avd.playOn(view)
    }


    /** 延迟后滑出当前页面并切换页面，lesson 终止时不再切换
     * @param view 要移动的view
     * @param isNext true 左移
     * @param isUserAction 是否用户主动操作
     */
    fun exitFragmentDelay(
        view: View? = mRootView,
        isNext: Boolean? = true,
        isUserAction: Boolean? = false
    ) {
        // The bottom sheet is closed at once, before the delay.
        changeBottomSheetLayoutState(false)
        // The no-argument Handler posts to the calling thread's Looper, so this must be called
        // from a thread that has one.
        Handler().postDelayed({
            val technique = if (isNext == true) {
                Techniques.SlideOutLeft
            } else {
                Techniques.SlideOutRight
            }
            // Suspension is checked when the 700 ms delay fires, not when the exit was requested.
            // A suspend that arrives during the wait cancels both the slide and the page change.
            if (mProcessSuspend) {
                return@postDelayed
            }
            val avd = YoYo.with(technique)
                .duration(300)
                .repeat(0)
                .onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator?) {
                        if (isNext == true) {
                            nextPage(isUserAction)
                        } else {
                            prePage()
                        }
                    }
                })
            avd.playOn(view)
        }, 700)
    }

    override fun onDetach() {
        super.onDetach()
        iBridge = null
        // These unregister calls pair with the EventBus registration and timer listener set up in
        // onCreate.
        EventBus.getDefault().unregister(this)
        // The listener is null when the strategy had no countdown.
        CountDownHelper.get().unRegistTimeListener(mOnTimerListener)
    }

    //===========================  控制 BottomSheetLayout start ===========================
    fun changeBottomSheetLayoutVisible(isShow: Boolean) {
        // These three wrappers forward to the host activity and do nothing when it is not a
        // NormalLessonActivity.
        normalLessonActivity?.changeBottomSheetLayoutVisible(isShow)
    }

    fun changeBottomSheetEnable(isEnable: Boolean) {
        normalLessonActivity?.changeBottomSheetEnable(isEnable)
    }

    fun changeBottomSheetLayoutState(isOpen: Boolean) {
        normalLessonActivity?.changeBottomSheetLayoutState(isOpen)
    }
    //===========================  控制 BottomSheetLayout end ===========================
}
