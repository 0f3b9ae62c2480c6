/*
 * Shows a picture multiple-choice question: the question audio plays, the shuffled answer images
 * appear as tappable options, and a tap starts feedback animations whose outcome depends on
 * lessonMode and on whether the answer is right. The flow starts in onViewCreated, which calls
 * initOptionView and playQuestion. It continues in onItemClick, which branches into scoring, a
 * retry through playTryAgainAudio, a reveal through getAnimSet2, summary audio through
 * playSummary, and finally exitFragmentDelay. answerList and childViewHolderList share one index
 * order. The rightAnim and nextTaskStep fields carry state across a lesson suspend, so
 * onLessonSuspendEvent can pause the running animation and later run the step it deferred.
 */
package com.telrilio.english.module.lesson.question.choice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.transition.ChangeBounds
import androidx.transition.Scene
import androidx.transition.TransitionManager
import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.toBoolean
import com.telrilio.english.widget.ImageGroup
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ViewUtils
import com.melmemex.widget.DataWithId
import kotlinx.android.synthetic.main.fragment_choice_picture.*
import java.util.ArrayList

class PictureChoiceFragment : BaseLessonFragment() {
    /**
     * Answers paired with a view id generated once in onViewCreated; initOptionView shuffles this
     * list in place, and clicks are resolved against its order after that shuffle.
     */
    var answerList = arrayListOf<DataWithId<Answer>>()
    /**
     * One holder per option, rebuilt on each initOptionView so that childViewHolderList[i] always
     * belongs to answerList[i].
     */
    val childViewHolderList = ArrayList<PictureOptionViewHolder>()
    /**
     * The animation a suspend pauses and a resume restarts; it is set only for mode 2 right
     * answers and for wrong answers, and it is cleared when it ends.
     */
    private var rightAnim: AnimatorSet? = null
    /**
     * Copied from the packet type in onViewCreated; 11 is only the value before that.
     */
    var questionType = 11

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        questionType = mLessonPagePacket.type

        val question = mLessonPagePacket.question

        // If question or its answerList is null, answerList stays empty and no options are built.
        question?.answerList?.forEach {
            answerList.add(DataWithId(it, ViewCompat.generateViewId()))
        }

        initOptionView()

        // The speaker is tappable only in lessonMode 1; a tap releases the current playback before
        // replaying the question so the two don't overlap.
        iv_speaker.let {
            it.isEnabled = mLessonExtroBundle.lessonMode == 1
            it.setOnClickListener {
                Player.getInstance().releasePlayer()
                playQuestion()
            }
        }

        playQuestion()
    }

    /**
     * Deferred step to run when a suspend ends: 0x04 replays the summary, 0x05 exits, 0x07 replays
     * the question, and 0x00 means nothing is pending and the player is simply resumed. Animation
     * and audio callbacks set it instead of acting while mProcessSuspend is true.
     */
    private var nextTaskStep = 0x00
    internal fun onItemClick(view: View, position: Int) {
        // position is the index captured when the option was built, which matches the current
        // answerList order.
        val isRight = answerList[position].data.is_right.toBoolean()

        JLog.e("onItemClick", "position:$position")

        val holder = childViewHolderList[position]

        val list = ArrayList<View>()
        // Every option, including the tapped one, is disabled so only one answer is taken per
        // round; the untapped ones are gathered for fading.
        for (index in 0 until childViewHolderList.size) {
            val childView = childViewHolderList[index].view
            if (childView != view) {
                list.add(childView)
            }

            childView.isEnabled = false
        }

        iv_speaker.isEnabled = false

        //other
        val animSet1 = AnimatorSet()
        val otherAnim = ArrayList<Animator>()

        // Each untapped option fades from alpha 1.0 to 0.2, all together over 600 ms.
        list.forEach { v ->
            val anim = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.2f)
            otherAnim.add(anim)
        }

        animSet1.duration = 600
        animSet1.playTogether(otherAnim)

        // The tapped option pulses 1.0 → 1.2 → 1.0 on both axes; OvershootInterpolator makes it
        // briefly pass those values.
        val animX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 1.0f)
        val animY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 1.0f)

        val animSet0 = AnimatorSet()
        animSet0.playTogether(animX, animY)
        animSet0.interpolator = OvershootInterpolator()
        animSet0.duration = 600

        //评测模式
        if (mLessonExtroBundle.lessonMode == 3) {
            CountDownHelper.get().stop()//停止倒计时

            if (isRight) {
                lessonEvaluat(100)
                Player.getInstance().cancel()
            }

            val set = AnimatorSet()
            set.playTogether(animSet0, animSet1)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (mProcessSuspend) {
                        nextTaskStep = 0x05
                    } else {
                        nextTaskStep = 0x00
                        exitFragmentDelay()
                    }
                }
            })
            set.start()
        }else {
            //暖身 & 热身
            if (isRight) {
                // Mode 2 scores every right tap; other modes score only when mStrategy reports a
                // first answer, so a right answer after a retry earns nothing here.
                if (mLessonExtroBundle.lessonMode == 2) {
                    this.lessonEvaluat(100)
                } else {
                    if(mStrategy.isFirstAnswer()){
                        this.lessonEvaluat(100)
                    }
                }

                if (mLessonExtroBundle.lessonMode == 2) {
                    CountDownHelper.get().stop()//停止倒计时
                }

                playWarningAudio(1)

                //right mask anim
                val rightAnim = ObjectAnimator.ofFloat(holder.layout_right_mask, "alpha", 0.4f, 0.8f).setDuration(600)
                rightAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                        JLog.e("layout_right_mask", "onAnimationStart")
                        holder.layout_right_mask.visibility = View.VISIBLE
                    }
                })

                // Mask, fade and pulse run together for 600 ms.
                val animSet = AnimatorSet()
                animSet.playTogether(rightAnim, animSet1, animSet0)

                // Mode 2 stores the set in the field, so it is started at the end of the method
                // and can be paused by a suspend; after the coin it exits.
                if (mLessonExtroBundle.lessonMode == 2) {
                    animSet.addListener(object : AnimatorListenerAdapter() {//如果是Fitness 则选择对了之后淡出
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            JLog.e("animSet1", "onAnimationEnd")
                            playCoin {
                                JLog.e("animSet1", "playCoin")
                                exitFragmentDelay()
                            }
                        }
                    })
                    this.rightAnim = animSet
                } else {
                    animSet.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            playCoin {
                                getAnimSet2(view, list).start()//开始第二段动画...
                            }
                        }
                    })
                    animSet.start()
                }

            } else {
                // A wrong tap uses up a chance; needShowInSummary is always set in mode 2, and in
                // other modes only once no chance remains.
                mStrategy.decreaseChance()

                if (mLessonExtroBundle.lessonMode == 2) {
                    mLessonPagePacket.needShowInSummary = true
                    CountDownHelper.get().stop()//停止倒计时
                } else if (!mStrategy.checkAnyChance()) {
                    mLessonPagePacket.needShowInSummary = true
                }

                playWarningAudio(2)

                val layout_top_anim: AnimatorSet = AnimatorSet()

                // Shake: horizontal offsets that shrink from 25 to 6 px and end at 0 over 1000 ms.
                val shakeAnim = ObjectAnimator.ofFloat(holder.view, "translationX", 0F, 25F, -25F, 25F, -25F, 15F, -15F, 6F, -6F, 0F).setDuration(1000)
                shakeAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)

                        // After the shake, mode 2 exits; other modes either reveal the right
                        // answer when chances run out or rebuild the options for another try.
                        if (mLessonExtroBundle.lessonMode == 2) {
                            exitFragmentDelay()
                        } else {
                            if (!mStrategy.checkAnyChance()) {
                                // The first answer marked right is looked up in the shuffled list,
                                // and its index selects its holder; if none is marked right,
                                // nothing is revealed.
                                val id = answerList.firstOrNull { it.data.is_right.toBoolean() }

                                val list = ArrayList<View>()

                                id?.let {
                                    val indexOf = answerList.indexOf(id)

                                    val rightView = childViewHolderList[indexOf].view
                                    childViewHolderList.forEach {
                                        if (it.view != rightView) {
                                            list.add(it.view)
                                        }
                                    }

                                    // byUser false fades the right option back in from 0.2 while
                                    // the others vanish.
                                    getAnimSet2(rightView, list, false).start()//开始第二段动画...
                                }

                            }else{
                                playTryAgainAudio()
                            }
                        }

                    }
                })

                layout_top_anim.playTogether(shakeAnim, animSet1)
                // Assigns the field, since this branch has no local rightAnim.
                rightAnim = layout_top_anim
            }
        }

        // Clearing the field on end keeps onLessonSuspendEvent from pausing or restarting a
        // finished animator. The mode 1 right set and the mode 3 set never reach the field, so a
        // suspend does not pause them; their end listeners defer through nextTaskStep instead.
        rightAnim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rightAnim = null
            }
        })

        rightAnim?.start()
    }

    /**
     * Fades the speaker from its current alpha to 0 in 300 ms, then makes it INVISIBLE, which
     * keeps its space in the layout.
     */
    private fun getSpeakerAlphaOutAnim(): Animator {
        return ObjectAnimator.ofFloat(iv_speaker, "alpha", 0f).setDuration(300).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    iv_speaker?.visibility = View.INVISIBLE
                }
            })
        }
    }

    /**
     * @param rightView 正确的View
     * @param otherViewList 不正确的ViewList
     * @param byUser 选择的是否是正确答案
     * */
    fun getAnimSet2(
        rightView: View,
        otherViewList: ArrayList<View>,
        byUser: Boolean = true
    ): AnimatorSet {
        // Used only when byUser is false, to bring the right option back from the 0.2 alpha left
        // by the first fade.
        val rightAnim = ObjectAnimator.ofFloat(rightView, "alpha", 0.2f, 1.0f).setDuration(300)

        val animSet2 = AnimatorSet()
        // This 600 ms duration overrides the child durations; the children take the other options
        // from 0.2 to 0 and then mark them INVISIBLE.
        animSet2.duration = 600

        val set0 = arrayListOf<Animator?>()
        otherViewList.forEach {
            set0.add(
                ObjectAnimator.ofFloat(
                    it,
                    "alpha",
                    0.2f,
                    0f
                )
            )
        }
        animSet2.playTogether(set0)
        animSet2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                otherViewList.forEach {
                    it.visibility = View.INVISIBLE
                }
            }
        })

        // Screen coordinates of both centers give the offset that moves the right option to the
        // container center. Example: container at x 0 with width 1000 gives centerX 500; option at
        // x 600 with width 200 gives rightCenterX 700; translationX animates to -200.
        val containerLocation = IntArray(2)
        layout_container.getLocationOnScreen(containerLocation)
        val centerX = containerLocation[0] + layout_container.width / 2
        val centerY = containerLocation[1] + layout_container.height / 2

        val location = IntArray(2)
        rightView.getLocationOnScreen(location)

        val rightCenterX = location[0] + rightView.width / 2
        val rightCenterY = location[1] + rightView.height / 2

        JLog.e(
            "showTransition",
            "centerX:$centerX,rightCenterX:$rightCenterX,rightView.left:${rightView.x},rightView.width:${rightView.width}"
        )

        val objectAnimatorX =
            ObjectAnimator.ofFloat(rightView, "translationX", (centerX - rightCenterX).toFloat())
        val objectAnimatorY =
            ObjectAnimator.ofFloat(rightView, "translationY", (centerY - rightCenterY).toFloat())

        val moveAnimSet = AnimatorSet()
        moveAnimSet.interpolator = AccelerateDecelerateInterpolator()
        moveAnimSet.playTogether(objectAnimatorX, objectAnimatorY)

        val rootAnimSet = AnimatorSet()

        // Reveal case: the right option's fade-in, the others' fade and the speaker fade run
        // together, then the move. User case: the others fade, then the speaker fades, then the
        // move, one after another.
        if (!byUser) {
            //不是用户操作
            val set = AnimatorSet()
            set.playTogether(rightAnim, animSet2, getSpeakerAlphaOutAnim())
            rootAnimSet.playSequentially(
                set,
                moveAnimSet
            )
        } else {
            rootAnimSet.playSequentially(
                animSet2,
                getSpeakerAlphaOutAnim(),
                moveAnimSet
            )
        }
        // When the whole sequence ends the summary plays, or 0x04 is recorded while suspended.
        rootAnimSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                if (mProcessSuspend) {
                    nextTaskStep = 0x04
                } else {
                    nextTaskStep = 0x00
                    playSummary()
                }
            }
        })

        return rootAnimSet
    }

    /**
     * Any current playback is cancelled before the summary list replaces it.
     */
    private fun playSummary() {
        changeBottomSheetLayoutState(false)
        Player.getInstance().cancel()
        val question = mLessonPagePacket.question
        // With no summary paths the exit happens at once; otherwise it waits until the playlist
        // completes. Either way, a suspend records 0x05 instead.
        if (!question?.summary_path.isNullOrEmpty()) {
            Player.getInstance().setPlayList(arrayListOf<Audio>().apply {
                question?.summary_path?.forEach {
                    add(Audio.fromFile(getFilePath(it)))
                }
            })
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onComplete() {
                    JLog.e("suspend ", "playSummary:suspend-->>$mProcessSuspend")
                    if (mProcessSuspend) {
                        nextTaskStep = 0x05
                    } else {
                        nextTaskStep = 0x00
                        exitFragmentDelay()
                    }
                }
            })
            Player.getInstance().play()
        } else {
            if (mProcessSuspend) {
                nextTaskStep = 0x05
            } else {
                nextTaskStep = 0x00
                exitFragmentDelay()
            }
        }
    }

    private fun playQuestion() {
        // The animated speaker icon runs while the question audio plays; each callback below swaps
        // it back to the static icon.
        iv_speaker.setImageDrawable(
            ContextCompat.getDrawable(context as Context, R.drawable.ic_speaker_small_anim_list)
        )
        var animationDrawable = ViewUtils.getAnimationDrawable(iv_speaker)
        animationDrawable?.start()

        // A null audio_path passes null as the play list.
        Player.getInstance().setPlayList(mLessonPagePacket.question?.audio_path?.let { set ->
            arrayListOf<Audio>().apply {
                set.forEach {
                    add(Audio.fromFile(getFilePath(it)))
                }
            }
        })
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {

            // Only a completed playback starts the countdown; outside mode 1 the speaker is then
            // faded out.
            override fun onComplete() {
                startCountDown()

                animationDrawable = ViewUtils.getAnimationDrawable(iv_speaker)
                animationDrawable?.stop()
                iv_speaker.setImageDrawable(
                    ContextCompat.getDrawable(
                        context as Context,
                        R.drawable.ic_speak_normal
                    )
                )

                if (mLessonExtroBundle.lessonMode != 1) {
                    getSpeakerAlphaOutAnim().start()
                }
            }

            // An error restores the icon but neither starts the countdown nor hides the speaker.
            override fun onError(exception: Exception?) {
                super.onError(exception)

                animationDrawable = ViewUtils.getAnimationDrawable(iv_speaker)
                animationDrawable?.stop()
                iv_speaker.setImageDrawable(
                    ContextCompat.getDrawable(
                        context as Context,
                        R.drawable.ic_speak_normal
                    )
                )
            }

            // Cancel restores the icon and hides the speaker outside mode 1, but does not start
            // the countdown.
            override fun onCancel() {
                super.onCancel()
                animationDrawable = ViewUtils.getAnimationDrawable(iv_speaker)
                animationDrawable?.stop()
                iv_speaker.setImageDrawable(
                    ContextCompat.getDrawable(
                        context as Context,
                        R.drawable.ic_speak_normal
                    )
                )

                if (mLessonExtroBundle.lessonMode != 1) {
                    getSpeakerAlphaOutAnim().start()
                }
            }
        })
        Player.getInstance().play()
    }

    private fun playTryAgainAudio() {
        // Plays warning audio 3; when it finishes the speaker is re-enabled and the question
        // replays, or 0x07 is recorded while suspended.
        playWarningAudio(3) {
            iv_speaker.isEnabled = true

            if (mProcessSuspend) {
                nextTaskStep = 0x07
            } else {
                nextTaskStep = 0x00
                playQuestion()
            }
        }

        // The options are rebuilt at once with a scene transition while the warning audio still
        // plays; this reshuffles answerList and gives fresh, enabled options.
        initOptionView(true)
    }

    /**
     * @param needSceneAnim 是否以场景过渡动画显示选项
     * */
    private fun initOptionView(needSceneAnim:Boolean = false) {
        // With attachToRoot true the inflated layout goes straight into layout_imageGroup; for a
        // scene it stays detached so the Scene can swap it in.
        val imageGroup = LayoutInflater.from(context).inflate(
            R.layout.layout_scence,
            layout_imageGroup,
            !needSceneAnim//场景动画时由Scene负责挂载
        ).findViewById<ImageGroup>(R.id.imageGroup)

        //适配三张图片以下.
        if (answerList.size != 2) {
            // Two answers get spanCount 1; any other count gets 2.
            imageGroup.spanCount = 2
        } else {
            imageGroup.spanCount = 1
        }

        childViewHolderList.clear()

        // Shuffled on every build, so positions change between tries; each click listener captures
        // the index in this new order.
        answerList.shuffle()

        answerList.forEachIndexed { index, entity ->
            val holder = PictureOptionViewHolder(context, imageGroup)
            val view = holder.view

            holder.iv_option.loadRoundImg(getFilePath(entity.data.image_path))

            childViewHolderList.add(holder)
            view.setOnClickListener {
                onItemClick(view, index)
            }
            // Each option keeps its answer's fixed view id across rebuilds, which lets the
            // ChangeBounds transition pair the new views with the previous ones.
            view.id = entity.viewId

            imageGroup.addView(view)
        }

        // TransitionManager.go replaces the children of layout_imageGroup with the new group and
        // animates bounds changes; the first build uses a layout animation instead, whose delay of
        // 0 makes all options enter at once.
        if(needSceneAnim){
            val scene = Scene(layout_imageGroup, imageGroup)
            TransitionManager.go(scene, ChangeBounds())
        }else{
            val animation = AnimationUtils.loadAnimation(context, R.anim.choice_picture_in)
            LayoutAnimationController(animation).apply {
                delay = 0f
                imageGroup.layoutAnimation = this
            }
        }

    }

    /**
     * In modes 2 and 3, time running out locks the speaker and every option; other modes leave
     * them active.
     */
    override fun onTimeOver() {
        super.onTimeOver()
        if (mLessonExtroBundle.lessonMode == 2 ||
            mLessonExtroBundle.lessonMode == 3) {
            iv_speaker.isEnabled = false

            for (index in 0 until childViewHolderList.size) {
                childViewHolderList[index].view.isEnabled = false
            }
        }
    }

    companion object {
        /**
         * Stores both parcels in the arguments under these two keys.
         */
        fun newInstance(
            lessonPagePacket: LessonPagePacket,
            lessonExtroBundle: LessonExtroBundle
        ): PictureChoiceFragment {
            return PictureChoiceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("lesson_page_bundle", lessonPagePacket)
                    putParcelable("lesson_extra_bundle", lessonExtroBundle)
                }
            }
        }
    }

    /**
     * A suspend pauses the stored animation (cancels it before KitKat, where pause is unavailable)
     * and pauses the player. A resume runs and clears the step recorded in nextTaskStep, or
     * resumes the player if none was recorded. It then resumes the paused animation, or restarts
     * it on older versions.
     */
    override fun onLessonSuspendEvent() {
        JLog.e("onLessonSuspendEvent suspend:${mProcessSuspend},nextTaskStep:${nextTaskStep}")
        if (mProcessSuspend) {
            rightAnim?.let {
                if (it.isStarted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        it.pause()
                    } else {
                        it.cancel()
                    }
                }
            }
            Player.getInstance().pause()
        } else {
            when (nextTaskStep) {
                0x04 -> {
                    nextTaskStep = 0x00
                    playSummary()
                }
                0x05 -> {
                    nextTaskStep = 0x00
                    exitFragmentDelay()
                }
                0x07 -> {
                    nextTaskStep = 0x00
                    playQuestion()
                }
                else -> {
                    Player.getInstance().resume()
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rightAnim?.let {
                    if (it.isPaused) {
                        it.resume()
                    }
                }
            } else {
                rightAnim?.start()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_choice_picture
}
