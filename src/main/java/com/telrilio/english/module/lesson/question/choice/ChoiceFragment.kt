/*
 * Runs one multiple-choice question page. Types 1 and 2 play the question audio first, and type 3
 * shows the sentence with a blank. Options are built in shuffled order from the packet's answers,
 * and a tap grades the choice. That tap starts a chain of animations that ends with summary audio
 * and leaving the page. The shared Player singleton is driven from several methods, and
 * playAnswers and playSummary each replace its callback. When mProcessSuspend is set, the next
 * step is stored in nextTaskStep instead of running, and onLessonSuspendEvent runs it when the
 * lesson resumes.
 */
package com.telrilio.english.module.lesson.question.choice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.BaseLessonFragment
import com.telrilio.english.module.lesson.bean.Answer
import com.telrilio.english.module.lesson.bean.LessonExtroBundle
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.telrilio.english.module.lesson.question.AnimUtils
import com.telrilio.english.module.lesson.question.Utils
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.telrilio.english.utils.CountDownHelper
import com.telrilio.english.utils.loadRoundImg
import com.telrilio.english.utils.startZoominAnima
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.utils.ViewUtils
import com.melmemex.utils.switchVisible
import kotlinx.android.synthetic.main.question_choice.*

class ChoiceFragment : BaseLessonFragment() {

    // 0 means no deferred step. Any other value names the step onLessonSuspendEvent runs on
    // resume: 3 try-again audio, 4 summary, 5 exit, 7 replay the question, 8 the after-question
    // step, 9 start transitionAnim.
    private var nextTaskStep = 0
    // Kept as a field so a transition that was deferred while suspended (step 9) can be started
    // later.
    private var transitionAnim: AnimatorSet? = null
    private val replayHandler = Handler()
    // Posted with a delay on speaker taps for type 1. onDestroyView removes it so a pending replay
    // cannot touch a destroyed view.
    private val replayQuestionRunnable = Runnable { playQuestion() }
    // Working copy of the packet's answers, shuffled in place. Click positions and audio playlists
    // index into it.
    var answerList = arrayListOf<Answer>()
    // Rebuilt by initOptionView in answerList order, so at build time holder i shows
    // answerList[i].
    val optionViewHolderList = arrayListOf<OptionViewHolder>()
    // 1: text choice, 2: audio choice, 3: fill in the blank
    var questionType = 1

    companion object {
        /**
         * Passing both packets through the fragment arguments, not the constructor, keeps them
         * when the system recreates the fragment.
         */
        fun newInstance(lessonPagePacket: LessonPagePacket, lessonExtroBundle: LessonExtroBundle): ChoiceFragment {
            val fragment = ChoiceFragment()
            val bundle = Bundle().apply {
                putParcelable("lesson_page_bundle", lessonPagePacket)
                putParcelable("lesson_extra_bundle", lessonExtroBundle)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.question_choice

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        questionType = mLessonPagePacket.type
        // If the question or its answer list is null, answerList stays empty and no option views
        // are created.
        mLessonPagePacket.question?.answerList?.apply {
            answerList.addAll(this)
        }

        // Only the first image path is used. The speaker gets small drawables when a picture is
        // shown and big ones when it is not.
        val imagePath = mLessonPagePacket.question?.image_path?.getOrNull(0)
        if (!imagePath.isNullOrEmpty()) {
            iv_image.switchVisible(true)
            iv_image.loadRoundImg(getFilePath(imagePath))
            iv_speaker.setNormalDrawable(R.drawable.ic_speak_normal)
            iv_speaker.setPlayingDrawable(R.drawable.ic_speaker_small_anim_list)
        } else {
            iv_speaker.setNormalDrawable(R.drawable.ic_voice_normal_big)
            iv_speaker.setPlayingDrawable(R.drawable.voice_big_animlist)
            iv_image.switchVisible(false)
        }
        iv_image.startZoominAnima()

        when (questionType) {
            1, 2 -> {
                iv_speaker.switchVisible(true)
                tv_question_blank.switchVisible(false)
                // While suspended the question is not played now; step 7 makes
                // onLessonSuspendEvent play it on resume.
                if (mProcessSuspend) {
                    nextTaskStep = 7
                } else {
                    nextTaskStep = 0
                    playQuestion()
                }

            }
            3 -> {
                iv_speaker.switchVisible(false)
                val question = mLessonPagePacket.question?.question
                tv_question_blank.text = question
                if (TextUtils.isEmpty(question)) {
                }
                val questionView = tv_question_blank
                // post waits until the text has been laid out so lineCount is real. Multi-line
                // text is left-aligned and a single line is centred.
                questionView.post {
                    if (questionView.lineCount > 1) {
                        questionView.gravity = Gravity.START
                    } else {
                        questionView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }
                tv_question_blank.switchVisible(true)

            }
        }

        // Audio options sit side by side with no dividers; text and fill-in options are stacked
        // with dividers between them.
        when (questionType) {
            2 -> {
                layout_choice.orientation = LinearLayout.HORIZONTAL
                layout_choice.showDividers = LinearLayout.SHOW_DIVIDER_NONE
            }
            1, 3 -> {
                layout_choice.orientation = LinearLayout.VERTICAL
                layout_choice.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }
        }
        initOptionView()

        // The speaker accepts taps only in lesson mode 1.
        iv_speaker.isEnabled = (mLessonExtroBundle.lessonMode == 1)

        // For type 2 a tap first shrinks all option buttons and replays the question once they
        // finish. For type 1 the replay waits 600 ms. Type 3 hides the speaker, so it has no
        // branch.
        iv_speaker.setOnClickListener {
            Player.getInstance().releasePlayer()
            when (questionType) {
                2 -> {
                    scaleAllAudioOption(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            playQuestion()
                        }
                    })
                }
                1 -> {
                    replayHandler.postDelayed(replayQuestionRunnable, 600)
                }
            }
        }

        layout_choice.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            // Type 3 starts its countdown once the options finish their entry animation. Types 1
            // and 2 start it from doAfterPlayQuestion or playAnswers instead.
            override fun onAnimationEnd(animation: Animation?) {
                if (ChoiceFragment@ questionType == 3 && mStrategy.needCountDown) {
                    startCountDown()
                }
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })


    }

    // Clears and rebuilds the option views, reshuffling answerList each time. It runs at creation
    // and on each retry for types 1 and 3. Example: answers A, B, C shuffled to C, A, B give
    // holder 0 for C, and tapping it reports position 0, which reads answerList[0] = C.
    private fun initOptionView() {
        layout_choice.removeAllViews()
        optionViewHolderList.clear()
        answerList.shuffle()
        answerList.forEachIndexed { index, answer ->
            val optionViewHolder: OptionViewHolder? = when (ChoiceFragment@ questionType) {
                // Audio options get no text here; playAnswers writes each label when its option
                // zooms in.
                2 -> {
                    OptionViewHolder(context, layout_choice, 2)
                }
                1, 3 -> {
                    OptionViewHolder(context, layout_choice, 1).apply {
                        textView.text = answer.text
                    }
                }
                else -> {
                    null
                }
            }
            // A questionType other than 1, 2 or 3 gives null, so no view is added for that answer.
            optionViewHolder?.let { holder ->
                holder.textView.setOnClickListener {
                    onItemClick(holder.textView, index)
                }
                // Audio options start disabled until playAnswers has zoomed them in.
                holder.textView.isEnabled = (ChoiceFragment@ questionType != 2)
                optionViewHolderList.add(holder)
                layout_choice.addView(holder.view)
            }
        }
    }


    // Plays every question audio path in order. On completion it runs doAfterPlayQuestion, or
    // stores step 8 if suspended. Type 3 plays nothing.
    private fun playQuestion() {
        when (questionType) {
            2, 1 -> {

                iv_speaker.play(mLessonPagePacket.question?.audio_path?.flatMap {
                    arrayListOf(Audio.fromFile(getFilePath(it)))
                }, object : PlayCallBackAdapter() {
                    override fun onComplete() {
                        super.onComplete()
                        if (mProcessSuspend) {
                            nextTaskStep = 8
                        } else {
                            nextTaskStep = 0
                            doAfterPlayQuestion()
                        }
                    }
                })
            }
        }
    }

    // In modes 2 and 3 the speaker area fades out first. Then type 2 plays the answers and type 1
    // starts the countdown. In other modes type 2 plays the answers at once, and type 1 leaves the
    // options waiting for a tap.
    private fun doAfterPlayQuestion() {
        when (questionType) {
            2 -> {
                if (mLessonExtroBundle.lessonMode == 2
                        || mLessonExtroBundle.lessonMode == 3) {
                    makeSpeakViewInvisible(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            iv_speaker?.visibility = View.INVISIBLE
                            playAnswers()
                        }
                    })
                } else {
                    playAnswers()
                }
            }
            1 -> {
                if (mLessonExtroBundle.lessonMode == 2
                        || mLessonExtroBundle.lessonMode == 3) {
                    makeSpeakViewInvisible(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            iv_speaker?.visibility = View.INVISIBLE
                            startCountDown()
                        }
                    })
                }
            }
        }
    }

    // Each option gets its own zoom animator, stored at the same index as its audio in the
    // playlist. So when the player reports that item i starts, option i grows. getOrNull ignores
    // indexes with no animator.
    private fun playAnswers() {
        val scaleAnimList = mutableListOf<Animator>()
        // The callback is installed before play() so the first onPlayStart reaches it.
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onPlayStart(index: Int, audio: Audio?) {
                scaleAnimList.getOrNull(index)?.start()
            }

            override fun onComplete() {
                // The countdown starts only if the strategy asks for one.
                if (mStrategy.needCountDown) {
                    startCountDown()
                }
            }
        })
        // Audio comes from answerList in its current order, matching option views by index.
        Player.getInstance().setPlayList(
                answerList.map { Audio.fromFile(getFilePath(it.audio_path)) })
        optionViewHolderList.forEachIndexed { index, optionViewHolder ->
            val textView = optionViewHolder.textView
            val zoomInAnim = getScaleAudioOptionAnim(textView, true)
            scaleAnimList.add(zoomInAnim)
            zoomInAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // The position label appears as the option starts to grow. The view becomes
                    // tappable only after the zoom ends.
                    textView.text = Utils.getTextByPosition(index)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    textView.isEnabled = true
                }
            })
        }
        Player.getInstance().play()
    }

    private fun getScaleAudioOptionAnim(textView: TextView, zoomIn: Boolean): AnimatorSet {
        // Zoom in targets full size, and zoom out targets 0.28 of full size. Each ObjectAnimator
        // has one value, so it runs from the current scale to that target over 500 ms.
        val scaleFloat = if (zoomIn) 1.0f else 28 / 100.0f
        val scaleXAnim = ObjectAnimator.ofFloat(textView, "scaleX", scaleFloat)
        val scaleYAnim = ObjectAnimator.ofFloat(textView, "scaleY", scaleFloat)
        return AnimatorSet().apply {
            duration = 500
            playTogether(scaleXAnim, scaleYAnim)
        }
    }

    // Shrinks every option together. Each one is disabled and loses its label when its own shrink
    // ends, while the optional listener fires once for the whole set.
    private fun scaleAllAudioOption(listener: Animator.AnimatorListener? = null) {
        val scaleAnimatorList = mutableListOf<Animator>()
        for (i in 0 until optionViewHolderList.size) {
            val textView = optionViewHolderList[i].textView
            val scaleAnim = getScaleAudioOptionAnim(textView, false)
            scaleAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    textView.isEnabled = false
                    textView.text = null
                }
            })
            scaleAnimatorList.add(scaleAnim)
        }
        val scaleAudioAnimatorSet = AnimatorSet()
        scaleAudioAnimatorSet.playTogether(scaleAnimatorList)
        listener?.apply {
            scaleAudioAnimatorSet.addListener(this)
        }
        scaleAudioAnimatorSet.start()
    }

    // position indexes answerList. The speaker, bottom sheet and every option are locked first so
    // no second tap can be graded. For types 1 and 3 the unchosen options are tinted with
    // bg_choice_option on both background and text.
    private fun onItemClick(textView: TextView, position: Int) {
        val optionItem = answerList[position]
        val isRightAnswer = optionItem.is_right.toBoolean()
        //disable all options and grey out the others
        iv_speaker.isEnabled = false
        changeBottomSheetEnable(false)
        for (i in 0 until optionViewHolderList.size) {
            val view = optionViewHolderList[i].textView
            view.isEnabled = false
            if (questionType == 1 || questionType == 3) {
                if (view != textView) {
                    ViewUtils.setBackgroundColor(view, R.color.bg_choice_option)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.bg_choice_option))
                }
            }
        }

        // In mode 3 the score of 100 is given only for a right answer, and both cases get the same
        // neutral colours. The countdown and the player are stopped, then the pulse animation
        // leads to exit.
        when (mLessonExtroBundle.lessonMode) {
            3 -> {
                if (isRightAnswer) {
                    lessonEvaluat(100)
                }
                ViewUtils.changeBackgroundColor(textView, Color.parseColor("#fffeff"))
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_second))
                CountDownHelper.get().stop()
                Player.getInstance().cancel()
                doAnimWhenRight(textView, true)
            }
            else -> {
                // Mode 3 was handled above, so the inner else runs only in mode 2, which always
                // scores. Other modes score only when the strategy reports a first answer.
                if (isRightAnswer) {
                    if (mLessonExtroBundle.lessonMode != 2 && mLessonExtroBundle.lessonMode != 3) {
                        if (mStrategy.isFirstAnswer()) {
                            lessonEvaluat(100)
                        }
                    } else {
                        lessonEvaluat(100)
                    }
                    ViewUtils.setBackgroundColor(textView, R.color.blue_dark)
                    textView.setTextColor(Color.WHITE)
                    if (mStrategy.needCountDown) {
                        CountDownHelper.get().stop()
                    }
                    playWarningAudio(1)
                    // For fill-in, the other options fade out, then a coin plays, then the
                    // transition (modes other than 2) or exit (mode 2). Types 1 and 2 go through
                    // scaleRightView.
                    if (questionType == 3) {
                        makeWrongViewInvisible(textView, object : AnimUtils.AnimEndListener {
                            override fun onAnimationEnd() {
                                if (mLessonExtroBundle.lessonMode != 2 && mLessonExtroBundle.lessonMode != 3) {
                                    playCoin {
                                        showTransition(textView)
                                    }
                                } else {
                                    playCoin {
                                        exitFragmentDelay()
                                    }
                                }
                            }
                        })
                    } else {
                        doAnimWhenRight(textView, true)
                    }
                } else {
                    // A wrong answer uses up a chance. The page is flagged for the summary when a
                    // countdown strategy applies, or when no chances remain.
                    mStrategy.decreaseChance()
                    if (questionType == 1 || questionType == 3) {
                        ViewUtils.setBackgroundColor(textView, R.color.bg_choice_option)
                        textView.setTextColor(Color.WHITE)
                    }
                    if (mStrategy.needCountDown) {
                        CountDownHelper.get().stop()
                        mLessonPagePacket.needShowInSummary = true
                    } else {
                        if (!mStrategy.checkAnyChance()) {
                            mLessonPagePacket.needShowInSummary = true
                        }
                    }
                    showWrongAnswer(textView)
                }
            }
        }
    }

    // Shakes the option sideways, swinging 25 px each way and settling to 0 over 1045 ms, with the
    // wrong-answer warning audio. Modes 2 and 3 exit afterwards. Otherwise a remaining chance
    // re-enables the bottom sheet and retries, or stores step 3 if suspended.
    private fun showWrongAnswer(textView: TextView) {
        playWarningAudio(2)
        val shakeAnimation = ObjectAnimator.ofFloat(textView, "translationX",
                0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                .apply {
                    duration = 1045
                }
        shakeAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                if (mLessonExtroBundle.lessonMode == 2 || mLessonExtroBundle.lessonMode == 3) {
                    exitFragmentDelay()
                } else {
                    if (mStrategy.checkAnyChance()) {
                        changeBottomSheetEnable(true)
                        if (mProcessSuspend) {
                            nextTaskStep = 3
                        } else {
                            nextTaskStep = 0
                            playTryAgainAudio()
                        }
                    } else {
                        // With no chance left, the first right answer is revealed and highlighted.
                        // For audio options it is zoomed back in with its label. The other options
                        // fade, and the answer moves without the pulse because byUser is false.
                        val rightAnswer = answerList.firstOrNull {
                            it.is_right.toBoolean()
                        }
                        rightAnswer?.let {
                            // The index found in answerList selects the holder, which relies on
                            // both lists sharing one order.
                            val rightAnswerIndex = answerList.indexOf(it)
                            val rightTextView = optionViewHolderList[rightAnswerIndex].textView
                            ViewUtils.setBackgroundColor(rightTextView, R.color.blue_dark)
                            rightTextView.setTextColor(Color.WHITE)
                            if (questionType == 2) {
                                rightTextView.text = Utils.getTextByPosition(rightAnswerIndex)
                                getScaleAudioOptionAnim(rightTextView, true).start()
                            }
                            makeWrongViewInvisible(rightTextView, object : AnimUtils.AnimEndListener {
                                override fun onAnimationEnd() {
                                    doAnimWhenRight(optionViewHolderList[rightAnswerIndex].textView, false)
                                }
                            })
                        }
                    }
                }
            }
        })
        shakeAnimation.start()
    }

    // Plays warning audio 3, and on completion restores the speaker and replays the question, or
    // stores step 7 if suspended. The options are reset at the same time.
    internal fun playTryAgainAudio() {
        playWarningAudio(3, {
            iv_speaker.isEnabled = (mLessonExtroBundle.lessonMode == 1)
            if (mProcessSuspend) {
                nextTaskStep = 7
            } else {
                nextTaskStep = 0
                playQuestion()
            }
        })
        // Type 2 reshuffles answerList but keeps the existing views and only shrinks them. Other
        // types rebuild the views.
        when (questionType) {
            2 -> {
                answerList.shuffle()
                scaleAllAudioOption()
            }
            else -> {
                // The ValueAnimator has no update listener. initOptionView runs from
                // onAnimationStart, which fires as start() is called because no start delay is
                // set.
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 500
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            super.onAnimationStart(animation)
                            initOptionView()
                        }
                    })
                }.start()
            }
        }
    }

    // A choice made by the user first pulses and then moves. A revealed answer goes straight to
    // moveRightView.
    private fun doAnimWhenRight(textView: TextView, byUser: Boolean) {
        if (byUser) {
            scaleRightView(textView)
        } else {
            moveRightView(textView)
        }
    }

    // While suspended the player is paused. Otherwise the stored step is cleared and run, or the
    // player resumes when none is stored. Step 8 runs only for types 1 and 2; for other types the
    // value stays 8.
    override fun onLessonSuspendEvent() {
        JLog.e("ChoiceFragment", "onLessonSuspendEvent suspend:$mProcessSuspend,nextTaskStep:$nextTaskStep")
        if (mProcessSuspend) {
            Player.getInstance().pause()
        } else {
            when (nextTaskStep) {
                3 -> {
                    nextTaskStep = 0
                    playTryAgainAudio()
                }
                4 -> {
                    nextTaskStep = 0
                    playSummary()
                }
                5 -> {
                    nextTaskStep = 0
                    exitFragmentDelay()
                }
                7 -> {
                    nextTaskStep = 0
                    playQuestion()
                }
                8 -> {
                    if (questionType == 2 || questionType == 1) {
                        nextTaskStep = 0
                        doAfterPlayQuestion()
                    }
                }
                9 -> {
                    nextTaskStep = 0
                    transitionAnim?.start()
                }
                else -> {
                    Player.getInstance().resume()
                }
            }
        }
    }

    // Pulses the option to 1.2 times its size and back over 1045 ms. Mode 1 then plays a coin and
    // moves the option, and mode 2 plays a coin and exits. Mode 3 stores step 5 and exits
    // directly.
    private fun scaleRightView(textView: TextView) {
        val scaleAnimationX = ObjectAnimator.ofFloat(textView, "scaleX", 1.0f, 1.2f, 1.0f)
        val scaleAnimationY = ObjectAnimator.ofFloat(textView, "scaleY", 1.0f, 1.2f, 1.0f)
        AnimatorSet().apply {
            playTogether(scaleAnimationX, scaleAnimationY)
            interpolator = OvershootInterpolator()
            duration = 1045
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    when (mLessonExtroBundle.lessonMode) {
                        1 -> {
                            playCoin {
                                moveRightView(textView)
                            }
                        }
                        3 -> {
                            nextTaskStep = 5
                            exitFragmentDelay()
                        }
                        2 -> {
                            playCoin {
                                exitFragmentDelay()
                            }
                        }
                    }
                }
            })
        }
    }

    // Type 3 has no speaker area, so it goes straight to the transition. Other types fade the
    // speaker area, then the wrong options, and only then move the right one.
    private fun moveRightView(rightView: TextView) {
        if (questionType == 3) {
            showTransition(rightView)
        } else {
            makeSpeakViewInvisible(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    layout_speaker_text?.visibility = View.INVISIBLE
                    makeWrongViewInvisible(rightView, object : AnimUtils.AnimEndListener {
                        override fun onAnimationEnd() {
                            showTransition(rightView)
                        }
                    })
                }
            })
        }
    }

    // Fades every option except rightView from alpha 1 to 0 together over 600 ms. Each faded
    // option is then set to INVISIBLE rather than GONE, so it keeps its layout space and the right
    // option does not shift before the transition measures it.
    private fun makeWrongViewInvisible(rightView: TextView, animListener: AnimUtils.AnimEndListener?) {
        val disappearViewList = mutableListOf<TextView>()
        for (i in 0 until optionViewHolderList.size) {
            val view = optionViewHolderList[i].textView
            if (view != rightView) {
                disappearViewList.add(view)
            }
        }
        val runningAnimationList = ArrayList<Animator>()
        AnimatorSet().apply {
            for (view in disappearViewList) {
                runningAnimationList.addAll(arrayListOf(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)))
            }
            duration = 600
            playTogether(runningAnimationList)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    disappearViewList.forEach {
                        it.visibility = View.INVISIBLE
                    }
                    animListener?.onAnimationEnd()
                }
            })
        }.start()
    }

    // The view's property animator starts on its own. The listener receives the end of this 300 ms
    // fade to transparent.
    private fun makeSpeakViewInvisible(listener: Animator.AnimatorListener? = null) {
        layout_speaker_text.animate().alpha(0f).setDuration(300)
                .setListener(listener)
    }

    // Hides the bottom sheet, then moves the right option to the horizontal centre of
    // layout_choice and up by its own top offset, while the image block slides by image_height.
    private fun showTransition(rightView: TextView) {
        changeBottomSheetLayoutVisible(false)

        //right item to the center point
        val centerX = layout_choice.width / 2
        //compute rightView center point
        val rightLocation = intArrayOf(0, 0)
        // Example: layout_choice width 1000 gives centerX 500. A view at screen x 100 with width
        // 200 has centre 200, so translationX is 300.
        rightView.getLocationOnScreen(rightLocation)
        val rightViewCenterX = rightLocation[0] + rightView.width / 2
        JLog.e("showTransition",
                "centerX:$centerX,rightCenterX:$rightViewCenterX,rightView.left:${rightView.x},rightView.width:${rightView.width}")
        val rightViewXAnimator = ObjectAnimator.ofFloat(rightView, "translationX",
                (centerX - rightViewCenterX).toFloat())
        val rightViewYAnimator = ObjectAnimator.ofFloat(rightView, "translationY",
                (-rightView.top).toFloat())
        val layout_image = layout_image
        // For types 1 and 2 the offset is the layout bottom minus the picture height; for type 3
        // it is the layout bottom minus its own height. Example: bottom 600 and picture height 400
        // give 200.
        val image_height = when (questionType) {
            1, 2 -> {
                layout_image.bottom - iv_image.height
            }
            3 -> {
                layout_image.bottom - layout_image.height
            }
            else -> 0
        }.toFloat()
        val layoutImageAnimator = ObjectAnimator.ofFloat(layout_image, "translationY",
                image_height)
        // The set is built before deciding whether to start it, so step 9 can start it later. It
        // waits 500 ms, and at its end plays the summary or stores step 4.
        transitionAnim = AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (mProcessSuspend) {
                        nextTaskStep = 4
                    } else {
                        nextTaskStep = 0
                        playSummary()
                    }
                }
            })
            playTogether(rightViewXAnimator, rightViewYAnimator, layoutImageAnimator)
            startDelay = 500
        }
        if (mProcessSuspend) {
            nextTaskStep = 9
        } else {
            nextTaskStep = 0
            transitionAnim?.start()
        }
    }

    // Cancels any audio first. With no summary paths it exits at once, or stores step 5. Otherwise
    // it plays them all and exits, or stores step 5, when they complete.
    private fun playSummary() {
        changeBottomSheetLayoutState(false)
        val summaryAudioList = mLessonPagePacket.question?.summary_path
        Player.getInstance().cancel()
        if (summaryAudioList.isNullOrEmpty()) {
            if (mProcessSuspend) {
                nextTaskStep = 5
            } else {
                nextTaskStep = 0
                exitFragmentDelay()
            }
        } else {
            Player.getInstance().setPlayList(summaryAudioList.map {
                Audio.fromFile(getFilePath(it))
            })
            Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
                override fun onComplete() {
                    if (mProcessSuspend) {
                        nextTaskStep = 5
                    } else {
                        nextTaskStep = 0
                        exitFragmentDelay()
                    }
                }
            })
            Player.getInstance().play()
        }
    }

    // In modes 2 and 3, once time runs out every option and the speaker are locked after the base
    // handling.
    override fun onTimeOver() {
        super.onTimeOver()
        if (mLessonExtroBundle.lessonMode == 2 || mLessonExtroBundle.lessonMode == 3) {
            optionViewHolderList.forEach {
                it.textView.isEnabled = false
            }
            iv_speaker.isEnabled = false
        }
    }

    override fun onDestroyView() {
        // The pending replay is removed before the views go, and the shared player is released
        // after the base teardown.
        replayHandler.removeCallbacks(replayQuestionRunnable)
        super.onDestroyView()
        Player.getInstance().releasePlayer()
    }


}
