/*
 * Base fragment for one listening question page. It takes its ListenPagePacket from the fragment
 * arguments or from the hosting ListeningStudyActivity, depending on the page type, and clears the
 * answered flag. It then lets subclasses update the score and answer counters on that packet.
 * Moving on is handed to the parent BaseQuestionTypeFragment through a posted Runnable, which is
 * removed when the view is destroyed, and the shared Player is released at that point too. On
 * attach it registers with EventBus and copies lesson-suspend events into mProcessSuspend before
 * calling a hook for subclasses.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telrilio.english.event.LessonSuspendEvent
import com.telrilio.english.module.listening.bean.ListenPagePacket
import com.telrilio.english.player.Player
import com.melmemex.app.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

open class BaseQuestionFragment : BaseFragment(), OnClickButtonListener {
    protected var listenPagePacket: ListenPagePacket? = null

    private val handler = Handler()
    private var runnable: Runnable? = null
    /**
     * Assigned only when the attaching context is a ListeningStudyActivity. Page types 2 to 5,
     * getResourceFile and topicId all read it.
     */
    private lateinit var listeningStudyActivity: ListeningStudyActivity
    private var parentPosition = 0
    private var childPosition = 0

    private var pageType = 0
    var mProcessSuspend = false
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
        if (context is ListeningStudyActivity) {
            listeningStudyActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentPosition = arguments?.getInt("parent_position", 0) ?: 0
        childPosition = arguments?.getInt("extra_child_position", 0) ?: 0
        pageType =
            arguments?.getInt("extra_listen_page_type", 0) ?: 0
        // Any other page type leaves listenPagePacket untouched.
        when (pageType) {
            // these page types carry their packet in the arguments
            1,
            6 -> listenPagePacket =
                arguments?.getParcelable("data")
            // the others take it from the hosting activity
            2,
            3,
            4,
            5 ->
                listenPagePacket =
                    listeningStudyActivity.getListenPagePacket(parentPosition, childPosition)
        }

        // Reset each time the view is created, so a recreated page starts unanswered.
        listenPagePacket?.hasAnswered = false

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun handleNext(changeNextPart: Boolean = false, withDelay: Boolean = false) {
        // Kept in a field so that onDestroyView can remove it before it reaches the parent
        // fragment.
        runnable = Runnable {
            val parentQuestionFragment = getParentQuestionFragment()
            parentQuestionFragment?.handleNext(changeNextPart)
        }
        // With withDelay the parent advances after one second. Otherwise the Runnable runs on the
        // handler's next pass.
        handler.postDelayed(runnable, if (withDelay) 1000L else 0)
    }

    fun getParentQuestionFragment(): BaseQuestionTypeFragment? {
        if (parentFragment != null && parentFragment is BaseQuestionTypeFragment) {
            return parentFragment as BaseQuestionTypeFragment
        }
        return null
    }

    override fun onClickBottomButton() {
        handleNext(true)
    }

    fun updateScore(score: Int) {
        // Once a packet is marked learned, its stored score is no longer overwritten.
        if (listenPagePacket != null && !listenPagePacket!!.hasLearned) {
            listenPagePacket?.score = score
        }
    }

    fun updateAnswerNum() {
        addAnswerNum(listenPagePacket)
    }

    private fun addAnswerNum(packet: ListenPagePacket?) {
        // Adds one to the stored count, so 2 becomes 3.
        packet?.answerNum = packet!!.answerNum!! + 1
    }

    fun updateAnswerRightNum() {
        addAnswerRightNum(listenPagePacket)
    }

    private fun addAnswerRightNum(listenPagePacket: ListenPagePacket?) {
        listenPagePacket?.answerRightNum = listenPagePacket!!.answerRightNum!! + 1
    }

    fun getResourceFile(fileName: String?): File {
        return listeningStudyActivity.getResourceFile(fileName)
    }

    val topicId: Long
        get() = listeningStudyActivity.getTopicId()

    @Subscribe
    fun onLessonSuspendEventFake(event: LessonSuspendEvent) {
        // The flag is set before the hook runs, so overrides can read the new state.
        mProcessSuspend = event.suspend
        onLessonSuspendEvent()
    }

    open fun onLessonSuspendEvent(){}

    override fun onDestroyView() {
        super.onDestroyView()
        if (runnable != null) {
            handler.removeCallbacks(runnable)
        }
        Player.getInstance().releasePlayer()
    }
}
