/*
 * Hosts one question group of a listening lesson inside ListeningStudyActivity and shows one child
 * question fragment at a time in layout_fragment_container. When the view is created it reads its
 * position argument, asks the activity for the ListenQuestionType at that position and copies that
 * type's page packets into a local list. Depending on the parsed lesson type, it then shows either
 * the page for the saved progress or an entry page. Previous and next move the progress kept in
 * listenQuestionType, then call the activity's updateProgress and saveProgress, and switchFragment
 * swaps in the child for the new index. Children and the activity drive the submit button and
 * page-control bar through the public update methods.
 */
package com.telrilio.english.module.listening

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.ListenLessonType
import com.telrilio.english.module.listening.bean.ListenPagePacket
import com.telrilio.english.module.listening.bean.ListenQuestionType
import com.melmemex.app.BaseFragment
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible

class BaseQuestionTypeFragment : BaseFragment() {

    /**
     * Local copy of the group's page packets, indexed by listenQuestionType.currentProgress.
     * switchFragment reads it by that index, so it must hold an entry for the current progress
     * before switchFragment runs.
     */
    private val mListenPagePacketList = ArrayList<ListenPagePacket>()

    private var position: Int = 0

    /**
     * Set only in onAttach when the host is a ListeningStudyActivity. With any other host, the
     * first access in onViewCreated throws because this lateinit was never initialised.
     */
    private lateinit var listeningStudyActivity: ListeningStudyActivity

    private lateinit var listenQuestionType: ListenQuestionType

    private var questionType: ListenLessonType = ListenLessonType.UNKNOW

    private var buttonHeight = 0f

    private var pageControlHeight = 0f

    private var bottomControlHeight = 0f

    /**
     * The child most recently built by getFragment. The submit button forwards its clicks here, so
     * it always follows the last fragment that was created, not necessarily the one on screen.
     */
    private var currentFragment: BaseQuestionFragment? = null


    companion object {
        @JvmStatic
        fun newInstance(position: Int): BaseQuestionTypeFragment {
            val fragment = BaseQuestionTypeFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ListeningStudyActivity) {
            listeningStudyActivity = context
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_question_type
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In fragment lifecycle order onActivityCreated runs after onViewCreated, so buttonHeight
        // is still 0 during the first switchFragment. That call only collapses the button to
        // height 0, so it does not read this value.
        buttonHeight = resources.getDimension(R.dimen.height_submit_button)
        pageControlHeight = resources.getDimension(R.dimen.height_page_control)
        bottomControlHeight = resources.getDimension(R.dimen.height_bottom_control)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when no arguments were set, so a fragment not made through newInstance
        // shows the activity's first question type.
        position = arguments?.getInt("position", 0) ?: 0
        listenQuestionType = listeningStudyActivity.getListenQuestionType(position)
        questionType = ListenLessonType.parse(listenQuestionType.type)
        val listenPagePacket = listenQuestionType.listenPagePacket.listenPagePacket
        when (questionType) {
            ListenLessonType.REAL_EXAM -> {
                listenPagePacket?.let {
                    if (it.isNotEmpty()) {
                        mListenPagePacketList.addAll(listenPagePacket)
                        view.findViewById<TextView>(R.id.btn_previous).setOnClickListener { handlePrevious() }
                        view.findViewById<TextView>(R.id.btn_next).setOnClickListener { handleNext() }
                    }
                }
                // A saved progress above 0 resumes at that page. A progress of 0 shows a packet of
                // type 6, which getFragment maps to RealExamIntroFragment, instead of the first
                // list entry.
                if (listenQuestionType.currentProgress > 0) {
                    switchFragment()
                } else {
                    childFragmentManager.beginTransaction().replace(R.id.layout_fragment_container, getFragment(ListenPagePacket(6))).commitAllowingStateLoss()
                }
            }
            ListenLessonType.LEARN_WORD -> {
                listenPagePacket?.let {
                    if (it.isNotEmpty()) {
                        mListenPagePacketList.addAll(listenPagePacket)
                        view.findViewById<TextView>(R.id.btn_previous).setOnClickListener { handlePrevious() }
                        view.findViewById<TextView>(R.id.btn_next).setOnClickListener { handleNext() }
                    }
                }
                // Progress 0 shows a type-1 packet carrying the group's wordQuestions, which
                // getFragment maps to LearnWordFragment. Any other progress resumes at the listed
                // page.
                if (listenQuestionType.currentProgress > 0) {
                    switchFragment()
                } else {
                    childFragmentManager.beginTransaction().replace(R.id.layout_fragment_container, getFragment(ListenPagePacket(1, listenQuestionType.listenPagePacket.wordQuestions))).commitAllowingStateLoss()
                }
            }
            else -> {
                // For every other lesson type, nothing is shown and the buttons get no listeners
                // when the packet list is null or empty.
                listenPagePacket?.let {
                    if (it.isNotEmpty()) {
                        mListenPagePacketList.addAll(it)
                        view.findViewById<TextView>(R.id.btn_previous).setOnClickListener { handlePrevious() }
                        view.findViewById<TextView>(R.id.btn_next).setOnClickListener { handleNext() }
                        switchFragment()
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            currentFragment?.onClickBottomButton()
        }
    }


    /**
     * With the default changeNextPart = false, as the button listener calls it, pressing previous
     * on the first page changes nothing except saving progress. Only a caller passing true hands
     * over to the activity's onPagePrevious.
     */
    private fun handlePrevious(changeNextPart: Boolean = false) {
        if (listenQuestionType.hasPrevious()) {
            listenQuestionType.previous()
            listeningStudyActivity.updateProgress()
            switchFragment()
        } else {
            if (changeNextPart) {
                listeningStudyActivity.onPagePrevious()
            }
        }
        listeningStudyActivity.saveProgress()
    }

    /**
     * Mirrors handlePrevious. At the last page, only changeNextPart = true lets the activity move
     * on, and byUser is passed through to onPageNext unchanged. Progress is saved on every path.
     */
    fun handleNext(changeNextPart: Boolean = false, byUser: Boolean = false) {
        if (listenQuestionType.hasNext()) {
            listenQuestionType.next()
            listeningStudyActivity.updateProgress()
            switchFragment()
        } else {
            if (changeNextPart) {
                listeningStudyActivity.onPageNext(changeNextPart, byUser)
            }
        }
        listeningStudyActivity.saveProgress()
    }

    fun updateBottomButtonText(text: String) {
        requireView().findViewById<TextView>(R.id.btn_submit).text = text
    }

    /**
     * Picks one label while listenQuestionType still has a next page and the other label on its
     * last page.
     */
    fun updateBottomRealExamButtonText() {
        if (listenQuestionType.hasNext()) {
            updateBottomButtonText("下一题")
        } else {
            updateBottomButtonText("我已完成")
        }
    }

    fun updateBottomButtonText(stringRes: Int) {
        requireView().findViewById<TextView>(R.id.btn_submit).text = requireContext().getString(stringRes)
    }

    /**
     * The bar is shown when at least one direction is enabled and hidden when neither is. The
     * enabled flags are then written even while the bar is hidden.
     */
    private fun updatePageControl(previousEnable: Boolean, nextEnable: Boolean) {
        if (previousEnable) {
            requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(true)
        } else if (nextEnable) {
            requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(true)
        } else {
            requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(false)
        }
        requireView().findViewById<TextView>(R.id.btn_previous).isEnabled = previousEnable
        requireView().findViewById<TextView>(R.id.btn_next).isEnabled = nextEnable
    }


    /**
     * placeholder chooses between the changeVisible and switchVisible helpers for the same
     * page-control bar.
     */
    fun updatePageControlVisible(isShow: Boolean, placeholder: Boolean) {
        if (placeholder) {
            requireView().findViewById<FrameLayout>(R.id.layout_change_page).changeVisible(isShow)
        } else {
            requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(isShow)
        }

    }


    /**
     * Moves the button with translationY instead of changing its height. Its height is first reset
     * to the full dimension, so a button collapsed by updateBottomButtonVisibleByHeight becomes
     * full height here.
     */
    fun updateBottomButtonVisible(isShow: Boolean, withAnim: Boolean) {
        val params = requireView().findViewById<TextView>(R.id.btn_submit).layoutParams
        val dimension = resources.getDimension(R.dimen.height_submit_button)
        params.height = dimension.toInt()
        requireView().findViewById<TextView>(R.id.btn_submit).layoutParams = params
        if (withAnim) {
            val animator = if (isShow) {
                // Showing slides up from one button height below its place to 0, and hiding slides
                // the other way, each over 300 ms.
                ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.btn_submit), "translationY", dimension, 0f)
            } else {
                ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.btn_submit), "translationY", 0f, dimension)
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // The button is made visible at the start of a show so the slide-in can be
                    // seen. On a hide it stays visible until the slide-out ends.
                    if (isShow) {
                        requireView().findViewById<TextView>(R.id.btn_submit).switchVisible(true)
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (!isShow) {
                        requireView().findViewById<TextView>(R.id.btn_submit)?.switchVisible(false)
                    }
                }
            })
            animator.setDuration(300).start()
        } else {
            requireView().findViewById<TextView>(R.id.btn_submit)?.changeVisible(isShow)
        }
    }


    /**
     * Animates the layout height from the current measured height to the target. For example, with
     * a current height of 0 and a buttonHeight of 48 px, the height grows from 0 to 48 px over 300
     * ms, with the button made visible at the start.
     */
    fun updateBottomButtonVisibleByHeight(isShow: Boolean, withAnim: Boolean) {
        val submitButton = requireView().findViewById<TextView>(R.id.btn_submit)
        val params = submitButton.layoutParams
        val currentHeight = submitButton.height.toFloat()
        if (withAnim) {
            val animator = if (isShow) {
                ValueAnimator.ofFloat(currentHeight, buttonHeight)
            } else {
                ValueAnimator.ofFloat(currentHeight, 0f)
            }
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                // The float value is truncated to whole pixels on each frame, and the params are
                // reassigned so the new height is applied.
                params.height = value.toInt()
                submitButton.layoutParams = params
            }

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    if (isShow) {
                        requireView().findViewById<TextView>(R.id.btn_submit).visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (!isShow) {
                        // On a hide, INVISIBLE is set once the height has reached 0.
                        submitButton.visibility = View.INVISIBLE
                    }
                }
            })
            animator.setDuration(300)

            // cancel a height animation that is still running on the button
            val lastAnimator = requireView().findViewById<TextView>(R.id.btn_submit).getTag(R.id.tag_unhandled_key_event_manager)
            if (lastAnimator is ValueAnimator) {
                lastAnimator.cancel()
            }
            animator.start()
            // The animator is stored on the view so the next call can find and cancel it.
            requireView().findViewById<TextView>(R.id.btn_submit).setTag(R.id.tag_unhandled_key_event_manager, animator)
        } else {
            requireView().findViewById<TextView>(R.id.btn_submit).changeVisible(isShow)
            if (isShow) {
                // Without animation the height jumps straight to buttonHeight or 0. Before
                // onActivityCreated, buttonHeight is still 0.
                params.height = buttonHeight.toInt()
            } else {
                params.height = 0
            }
            requireView().findViewById<TextView>(R.id.btn_submit).layoutParams = params
        }
    }

    fun updateBottomLayout(isShow: Boolean) {
        requireView().findViewById<TextView>(R.id.btn_submit).switchVisible(isShow)
        requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(isShow)
    }

    fun showErrorLayout() {
        // Restores the full height on the existing params object without reassigning it, then
        // shows the button and hides the page-control bar.
        requireView().findViewById<TextView>(R.id.btn_submit).layoutParams.height = buttonHeight.toInt()
        requireView().findViewById<TextView>(R.id.btn_submit).switchVisible(true)
        requireView().findViewById<FrameLayout>(R.id.layout_change_page).switchVisible(false)
    }


    private fun getPreviousEnable(currentIndex: Int): Boolean {
        return currentIndex > 0
    }

    /**
     * Debug mode always allows next. Otherwise, for example with 3 packets, progress 0 or 1 allows
     * next if the activity reports the current page as learned or the packet's hasLearned is set,
     * and progress 2, the last page, never allows it.
     */
    private fun getNextEnable(currentProgress: Int): Boolean {
        return if (ListeningStudyActivity.isDebugMode()) {
            true
        } else {
            if (currentProgress < mListenPagePacketList.size - 1) {
                if (listeningStudyActivity.hasLearnedCurrent()) {
                    true
                } else {
                    mListenPagePacketList[currentProgress].hasLearned
                }
            } else {
                false
            }
        }
    }


    /**
     * Called after every progress change. The button is collapsed first so each new child starts
     * without a visible submit button and can reveal it itself.
     */
    private fun switchFragment() {
        updateBottomButtonVisibleByHeight(false, false)
        val listenPagePacket = mListenPagePacketList[listenQuestionType.currentProgress]
        childFragmentManager.beginTransaction().replace(R.id.layout_fragment_container, getFragment(listenPagePacket)).commitAllowingStateLoss()
        // updatePageControl runs after updateIndicator, so its enabled flags overwrite the ones
        // updateIndicator sets.
        updateIndicator()
        val previousEnable = getPreviousEnable(listenQuestionType.currentProgress)
        val nextEnable = getNextEnable(listenQuestionType.currentProgress)
        updatePageControl(previousEnable, nextEnable)
    }

    private fun updateIndicator() {
        // With 0 or 1 packet, both arrows are hidden. With 3 packets and progress 0, previous is
        // disabled and next is enabled.
        if (mListenPagePacketList.size in 0..1) {
            requireView().findViewById<TextView>(R.id.btn_previous).switchVisible(false)
            requireView().findViewById<TextView>(R.id.btn_next).switchVisible(false)
        } else {
            requireView().findViewById<TextView>(R.id.btn_previous).switchVisible(true)
            requireView().findViewById<TextView>(R.id.btn_next).switchVisible(true)
            requireView().findViewById<TextView>(R.id.btn_previous).isEnabled = listenQuestionType.currentProgress != 0
            requireView().findViewById<TextView>(R.id.btn_next).isEnabled = listenQuestionType.currentProgress != mListenPagePacketList.size - 1
        }

    }


    /**
     * Only acts on LEARN_WORD groups. It resets progress through initProgress and redisplays the
     * page at the resulting index.
     */
    fun changeToWordChoiceFragment() {
        if (questionType == ListenLessonType.LEARN_WORD) {
            listenQuestionType.initProgress()
            switchFragment()
        }
    }

    /**
     * Same as changeToWordChoiceFragment, but only for REAL_EXAM groups.
     */
    fun changeToRealExamFragment() {
        if (questionType == ListenLessonType.REAL_EXAM) {
            listenQuestionType.initProgress()
            switchFragment()
        }
    }


    /**
     * Every child receives the packet, this fragment's position, the current progress and the
     * packet's page type. The child class is chosen by listenPageType, and any unknown type gets a
     * plain BaseQuestionFragment.
     */
    private fun getFragment(listenPagePacket: ListenPagePacket): BaseQuestionFragment {
        val bundle = Bundle()
        bundle.putParcelable("data", listenPagePacket)
        bundle.putInt("parent_position", position)
        bundle.putInt("extra_child_position", listenQuestionType.currentProgress)
        bundle.putInt("extra_listen_page_type", listenPagePacket.listenPageType)
        return when (listenPagePacket.listenPageType) {
            1 -> {
                currentFragment = LearnWordFragment()
                currentFragment
            }
            2 -> {
                currentFragment = WordChoiceFragment()
                currentFragment
            }
            3 -> {
                currentFragment = ChoiceListenFragment()
                currentFragment
            }
            4 -> {
                currentFragment = FillBlankListenFragment()
                currentFragment
            }
            6 -> {
                currentFragment = RealExamIntroFragment()
                currentFragment
            }
            5 -> {
                currentFragment = RealExamFragment()
                currentFragment
            }
            else -> {
                currentFragment = BaseQuestionFragment()
                currentFragment
            }
        }!!.apply {
            arguments = bundle
        }
    }

}
