/*
 * Runs one listening exam question made of several multiple-choice sub-questions, played from a
 * list of audio files. Setup loads the question from the page packet, plays its audio, and only
 * then shows the bottom button with a running "answered / total" count. Taps on options update
 * each sub-question's yourAnswer until the bottom button is pressed. The first press reveals
 * answers, scores the page and marks it answered and learned, and the second press moves on. Two
 * extra sheets show the analysis HTML and the original text with replayable audio.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telrilio.english.ListenBottomSheetDialogFragment
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.RealExamQuestion
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.utils.WarnToneManager
import com.telrilio.english.utils.toBoolean
import com.melmemex.OnChildClickListener
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.switchVisible
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.dialog_origin_analysis.view.*
import kotlinx.android.synthetic.main.fragment_listen_choice.*

class RealExamFragment : BaseQuestionFragment() {

    private lateinit var realExamAdapter: RealExamAdapter

    var realExamQuestion: RealExamQuestion? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeLayout(false)
        realExamQuestion = listenPagePacket?.realExamQuestion
        // Clears answers left from an earlier visit before the list is bound, so counts start at
        // zero.
        realExamQuestion?.reset()
        realExamAdapter = RealExamAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        realExamAdapter.data = realExamQuestion?.subQuestionList

        // With no audio the bottom button is shown at once; otherwise it is shown by the playback
        // completion callback below.
        if (realExamQuestion?.audioList.isNullOrEmpty()) {
            getParentQuestionFragment()?.updateBottomButtonVisibleByHeight(true, false)
            updateButtonText()
        }

        playQuestion(object : PlayCallBackAdapter() {
            override fun onComplete() {
                super.onComplete()
                getParentQuestionFragment()?.updateBottomButtonVisibleByHeight(true, false)
                updateButtonText()
            }
        })

        realExamAdapter.onChildClickListener = object : OnChildClickListener {
            override fun onChildClick(group: ViewGroup, view: View, groupPosition: Int, childPosition: Int): Boolean {
                // A holder that is no longer bound reports position -1, so such taps are dropped.
                if (groupPosition < 0) return false
                if (childPosition < 0) return false
                val subRealExamQuestion = realExamAdapter.getItem(groupPosition)
                subRealExamQuestion?.also {
                    val options = it.option
                    if (options.isNullOrEmpty()) return false
                    val answer = options[childPosition]
                    // Once answers are shown, taps change nothing. Before that, tapping the chosen
                    // option again clears it and tapping another replaces it.
                    if (!realExamAdapter.showAnswer) {
                        if (it.yourAnswer == null) it.yourAnswer = answer
                        else if (it.yourAnswer == answer) it.yourAnswer = null
                        else it.yourAnswer = answer
                        realExamAdapter.notifyDataChanged()
                        updateButtonText()
                    }
                }
                return false
            }
        }
        recyclerView.adapter = realExamAdapter

        iv_speaker_answer.setOnClickListener {
            iv_speaker_answer.play(realExamQuestion?.audioList?.map { Audio.fromFile(getResourceFile(it)) })
        }
        tv_analysis.setOnClickListener {
            showAnalysis()
        }
        tv_origin.setOnClickListener {
            showOrigin()
        }
    }

    // Counts sub-questions with a chosen option, e.g. two of five answered gives "SUBMIT (2/5)".
    fun updateButtonText() {
        val size = realExamAdapter.data
        val temp = size.filter { it.yourAnswer != null }
        getParentQuestionFragment()?.updateBottomButtonText("SUBMIT (${temp.size}/${size.size})")
    }

    override fun onClickBottomButton() {
        // hasAnswered lives on the page packet, so the button acts as "next" once the page has
        // been submitted.
        if (listenPagePacket?.hasAnswered == true) {
            handleNext(true)
        } else {
            realExamAdapter.showAnswer = true
            listenPagePacket?.hasAnswered = true
            realExamAdapter.notifyDataChanged()
            changeLayout(true)

            // An unanswered sub-question (null) lands in error whenever it has a right option, and
            // in right when none of its options is marked right.
            val error = realExamAdapter.data.filter {
                it.yourAnswer != it.option?.firstOrNull { it.is_right.toBoolean() }
            }
            val right = realExamAdapter.data.filter {
                it.yourAnswer == it.option?.firstOrNull { it.is_right.toBoolean() }
            }
            val size = realExamAdapter.data.size
            if (right.isNotEmpty()) {
                // The score is the rounded percentage right, e.g. 2 right of 3 gives 66.67, then
                // 67. It is only sent when at least one answer is right.
                updateScore(Math.round(right.size / size.toDouble() * 100).toInt())
            }
            updateAnswerNum()
            // Both branches update the bottom button and show the error layout; they differ in
            // whether the right count is raised and in which tone plays.
            if (error.isEmpty()) {
                updateAnswerRightNum()
                getParentQuestionFragment()?.updateBottomRealExamButtonText()
                getParentQuestionFragment()?.showErrorLayout()
                WarnToneManager.play(1)
            } else {
                getParentQuestionFragment()?.updateBottomRealExamButtonText()
                getParentQuestionFragment()?.showErrorLayout()
                WarnToneManager.play(2)
            }
            listenPagePacket?.hasLearned = true
        }
    }

    private fun playQuestion(playCallBack: PlayCallBack? = null) {
        iv_speaker.play(realExamQuestion?.audioList?.map { Audio.fromFile(getResourceFile(it)) }, playCallBack)
    }

    // Switches between the question header and the answered header and changes how the app bar
    // header scrolls.
    private fun changeLayout(ended: Boolean) {
        switchVisible(layout_question, !ended)
        switchVisible(layout_answered, ended)
        val lp = layout_question.layoutParams as AppBarLayout.LayoutParams
        if (ended) {
            recyclerView.scrollToPosition(0)
            // Clearing the flags stops the header from scrolling away, and the list is first
            // returned to the top.
            lp.scrollFlags = 0
            layout_question.minimumHeight = 0
        } else {
            // Scrolling the header off but stopping at its minimum height keeps a 50dp strip
            // visible while the list is scrolled.
            lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            layout_question.minimumHeight = DisplayUtil.dip2px(context, 50f)
        }
        layout_question.layoutParams = lp
    }

    fun showAnalysis() {
        val dialog = BottomSheetDialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val contentView = LayoutInflater.from(context);
        val rootView = contentView.inflate(R.layout.dialog_origin_analysis, null)
        val webView: WebView = rootView.findViewById(R.id.webView)
        rootView.iv_back.setOnClickListener { dialog.dismiss() }

        // The analysis is loaded as inline HTML in UTF-8.
        webView.loadData(realExamQuestion?.analysis, "text/html; charset=UTF-8", null)

        dialog.setContentView(rootView)
        // The bottom sheet behavior belongs to the container the dialog wraps the content in, so
        // it is fetched from the parent view after setContentView.
        val parent = rootView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // The sheet first opens to three quarters of the screen height, e.g. 1440px on a 1920px
        // screen, and can be dragged to full height.
        behavior.peekHeight = ScreenUtils.getScreenHeight() * 3 / 4
        dialog.show()
        // The window size and gravity are set after show(), so the window already exists when they
        // are applied.
        dialog.window
            .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight())
        dialog.window.setGravity(Gravity.BOTTOM)
    }


    fun showOrigin() {
        // Passes the same audio files as the question player along with the Chinese and English
        // original text.
        val bottomSeetDialogFragment = ListenBottomSheetDialogFragment.newInstance(
            realExamQuestion?.audioList?.map { Audio.fromFile(getResourceFile(it)) },
            realExamQuestion?.original?.cn,
            realExamQuestion?.original?.en
        )
        bottomSeetDialogFragment.show(childFragmentManager, "bottomSheetDialogFragment")
    }


    override fun getLayoutId(): Int = R.layout.fragment_listen_choice
}
