/*
 * Shows a pager of word cards, one WordFragment per word question, and drives the parent question
 * fragment's bottom button. The first card plays its animation as soon as its view exists, and
 * each page change cancels the shared Player and clicks the new card's animation. A
 * "current/total" label tracks progress, and reaching the last page sets hasLearned, which changes
 * how the button is shown. After setup, a vocabulary request passes the returned id set to every
 * card, and the button moves the parent to the word-choice step.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.model.ListenModel
import com.telrilio.english.module.study.ViewPagerStateAdapter
import com.telrilio.english.player.Player
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.ListEntity
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

class LearnWordFragment : BaseQuestionFragment() {
    lateinit var mWordFragmentList: MutableList<WordFragment>
    /**
     * Set once the last page is selected and never reset, so later indicator updates show the
     * button with its second flag false.
     */
    private var hasLearned = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var wordQuestions = listenPagePacket?.wordQuestions
        // The button starts hidden; updateIndicate shows it only on the last page or after
        // hasLearned is set.
        getParentQuestionFragment()?.updateBottomButtonVisible(false, false)
        getParentQuestionFragment()?.updateBottomButtonText("\u6211\u8bb0\u4f4f\u4e86")
        mWordFragmentList = ArrayList()
        wordQuestions?.forEach {
            mWordFragmentList.add(WordFragment.newInstance(it))
        }

        if (mWordFragmentList.size > 0) {
            // A listener is needed because the first card's view, and so mAnimationImageView, does
            // not exist yet; it removes itself so the click happens only once.
            mWordFragmentList[0].addOnFragmentViewCreated(object : WordFragment.OnFragmentViewCreatedListener {
                override fun onViewCreatedListener() {
                    mWordFragmentList[0].mAnimationImageView?.performClick()
                    mWordFragmentList[0].removeOnFragmentViewCreated()
                }
            })

        }

        val mWordCount = mWordFragmentList.size;
        requireView().findViewById<TextView>(R.id.tv_progress).switchVisible(mWordFragmentList.isNotEmpty())
        // With exactly one word, updateIndicate(1, 1) shows the button at once with flags (true,
        // true).
        if (mWordFragmentList.isNotEmpty()) {
            updateIndicate(1, mWordCount)
        }

        var params = requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams as FrameLayout.LayoutParams
        val displayInfo = DisplayUtil.getDisplayInfo(requireContext())
        // For a 1080 px wide display, width is 875.52, so params.width is 875 and height is 875.52
        // / 304 * 351 ≈ 1010.88, truncated to 1010.
        var width = displayInfo!!.width * 0.8106667f
        params.width = width.toInt()
        params.height = ((width / 304) * 351).toInt()
        requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams = params
        requireView().findViewById<ViewPager>(R.id.viewPager)
                .pageMargin = requireContext().resources.getDimension(R.dimen.viewpager_margin_learn_word).toInt()
        requireView().findViewById<ViewPager>(R.id.viewPager)
                .adapter = ViewPagerStateAdapter(childFragmentManager, mWordFragmentList)
        requireView().findViewById<ViewPager>(R.id.viewPager)
                .offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.viewPager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        val index = position + 1
                        // position is zero-based. With 5 words, position 4 shows "5/5". hasLearned
                        // is still false during this call, so the button first shows (true, true),
                        // and only later calls give (true, false).
                        updateIndicate(position + 1, mWordCount)
                        if (index == mWordCount) {
                            hasLearned = true
                        }
                        Player.getInstance().cancel()
                        JLog.d("QQQ onPageSelected $position")
                        // currentItem equals the selected position here, so this clicks the newly
                        // shown card.
                        mWordFragmentList[requireView().findViewById<ViewPager>(R.id.viewPager).currentItem].mAnimationImageView?.performClick()
                    }
                })
        getVocabularyStatus(topicId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_learn_word
    }

    override fun onClickBottomButton() {
        getParentQuestionFragment()?.changeToWordChoiceFragment()
    }

    /**
     * The flags are set only when the button is shown; nothing here hides it again.
     */
    private fun updateIndicate(current: Int, total: Int) {
        requireView().findViewById<TextView>(R.id.tv_progress).text = "$current/$total"
        if (hasLearned) {
            getParentQuestionFragment()?.updateBottomButtonVisible(true, false)
        } else if (current == total) {
            getParentQuestionFragment()?.updateBottomButtonVisible(true, true)
        }
    }

    /**
     * @param topic_id:课题id
     */
    fun getVocabularyStatus(topic_id: Long) {
         // bindUntilEvent drops the result once the view is destroyed. The ids are turned into a
         // set and handed to every card, including ones not yet shown.
         ListenModel.vocabularyListGet(topic_id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ListEntity<Long>>(){
                    override fun onSuccess(result: ListEntity<Long>) {
                        val set = result.lists.toMutableSet()
                        mWordFragmentList.forEach {
                            it.updateWordsBook(set)
                        }
                    }

                })
    }
}
