/*
 * Base fragment for one word-exam page that forwards its callbacks to the host activity. onAttach
 * keeps the host as StudyWordActivity and as ChangeNextPageListener where it is one. onCreateView
 * looks up the page by its "position" argument through that listener, so without such a host the
 * page stays null. onPageNext slides the view out before telling the host, and onDestroyView stops
 * and releases the SimplePlayer instance.
 */
package com.telrilio.english.module.word

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.bean.WordLearnPage
import com.telrilio.english.player.SimplePlayer
import com.melmemex.app.BaseFragment

open class BaseWordExamFragment : BaseFragment(), ChangeNextPageListener {
    private var rootView: View? = null
    private var changeNextPageListener: ChangeNextPageListener? = null
    private var studyWordActivity: StudyWordActivity? = null
    var wordLearnPage: WordLearnPage? = null
        private set


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is StudyWordActivity) {
            studyWordActivity = context
        }

        if (context is ChangeNextPageListener) {
            changeNextPageListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing position argument falls back to page 0.
        val position = arguments?.getInt("position") ?: 0
        wordLearnPage = getWordLearnPage(position)
        // wordLearnPage is set before super returns, so subclass overrides that call super first
        // can read it.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept so that onPageNext can animate this page out.
        rootView = view
    }

    fun doAfterLearned(wordsInfo: CourseWordsInfo?) {
        studyWordActivity?.doAfterLearned(wordsInfo)
    }

    fun doAfterReview(wordsInfo: CourseWordsInfo?) {
        studyWordActivity?.doAfterReview(wordsInfo)
    }

    override fun doAfterAnswered(wordLearnPage: WordLearnPage?) {
        changeNextPageListener?.doAfterAnswered(wordLearnPage)
    }

    override fun getWordLearnPage(position: Int): WordLearnPage? {
        return changeNextPageListener?.getWordLearnPage(position)
    }

    /**
     * With a view, the host's onPageNext runs only after the 300 ms slide-out ends; without one it
     * runs at once.
     */
    override fun onPageNext(type: Int) {
        if (rootView != null) {
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(300)
                    .repeat(0)
                    .onEnd(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator) {
                            changeNextPageListener?.onPageNext(type)
                        }
                    })
                    .playOn(rootView)
        } else {
            changeNextPageListener?.onPageNext(type)
        }
    }

    fun onPageNext() {
        // Does nothing when the page or its type is null.
        wordLearnPage?.wordPageType?.let {
            onPageNext(it)
        }
    }

    override fun updateLocalCache() {
        changeNextPageListener?.updateLocalCache()
    }

    override fun watchWordDetail(wordsInfo: CourseWordsInfo?) {
        changeNextPageListener?.watchWordDetail(wordsInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and releases the player whenever this page's view is torn down.
        SimplePlayer.getInstance(context).stop(true)
        SimplePlayer.getInstance(context).release()
    }
}
