/*
 * After its view is created, this screen hides the parent's bottom layout, waits 200 ms, then
 * plays an intro audio clip through the animated image view. When playback completes, it asks the
 * parent question fragment to switch to the real-exam fragment. onDestroyView removes the pending
 * start so a late runnable never runs against a destroyed view.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.telrilio.english.R
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.widget.AnimationImageView

/**
 * 真题介绍
 */
class RealExamIntroFragment :BaseQuestionFragment(){
    private val handler = Handler()
    /**
     * requireView throws once the view is gone, which is why onDestroyView must cancel this
     * runnable.
     */
    private val runnable = Runnable {
        requireView().findViewById<AnimationImageView>(R.id.animationImageView).play(Audio.fromAssert("realexam_intro.mp3"),object : PlayCallBackAdapter() {
            override fun onComplete() {
                super.onComplete()
                getParentQuestionFragment()?.changeToRealExamFragment()
            }
        })
    }
    override fun getLayoutId(): Int = R.layout.fragment_listen_choice_intro

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getParentQuestionFragment()?.updateBottomLayout(false)

        handler.postDelayed(runnable,200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This only cancels a start that has not fired yet; audio that is already playing is not
        // stopped here.
        handler.removeCallbacks(runnable)
    }
}
