/*
 * Lets the user report an error about a course word. A radio group picks the reason, two optional
 * text fields appear only for certain choices, and submitting sends the choice, any text and the
 * word's id through WordModel.feedback. The screen closes on success. The word arrives in the
 * "wordInfo" extra set by start, and both the check-change listener and the submit handler key off
 * the same radio ids.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.bean.FeedbackParam
import com.telrilio.english.module.word.model.WordModel
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_wordfeedback.*

class WordFeedBackActivity : BaseActivity() {

    companion object {
        /**
         * The word travels as a Parcelable extra that onCreate reads back under the same
         * "wordInfo" key, so the two keys must change together. A null word is accepted here but
         * makes submitting do nothing.
         */
        fun start(context: Context, wordsInfo: CourseWordsInfo?) {
            val intent = Intent(context, WordFeedBackActivity::class.java)
            intent.putExtra("wordInfo", wordsInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_wordfeedback)
        setCenterTitle("反馈")
        val wordsInfo = intent.getParcelableExtra<CourseWordsInfo>("wordInfo")
        btn_feedback_submit.setOnClickListener { wordFeedback(wordsInfo) }

        // Both fields cap input at 140 and hide their own submit buttons, leaving
        // btn_feedback_submit as the only way to send.
        editText_1.setMaxLength(140)
        editText_1.setHintText("(必填）请详细描述报错原因哦~")
        editText_1.hideSubmitButton()
        editText_2.setMaxLength(140)
        editText_2.setHintText("(必填）请详细描述报错原因哦~")
        editText_2.hideSubmitButton()
        // Both fields are cleared on every change, so text typed for one reason never goes out
        // with another. Only radio_1_5 shows the first field and only radio_2_4 the second; any
        // other choice hides both.
        radio_group.setOnCheckedChangeListener { group, checkedId ->
            editText_1.clear()
            editText_2.clear()
            when (checkedId) {

                R.id.radio_1_5 -> {
                    editText_1.switchVisible(true)
                    editText_2.switchVisible(false)
                }
                R.id.radio_2_4 -> {
                    editText_1.switchVisible(false)
                    editText_2.switchVisible(true)
                }

                else -> {
                    editText_1.switchVisible(false)
                    editText_2.switchVisible(false)
                }
            }
        }
    }

    private fun wordFeedback(wordsInfo: CourseWordsInfo?) {
        // Without a word there is no id to send, so the tap is silently ignored.
        wordsInfo ?: return
        // getFeedbackParam returns null when no listed radio is checked, including the -1 id of an
        // empty selection, so the user is prompted and nothing is sent.
        val feedbackParam = getFeedbackParam(radio_group.checkedRadioButtonId) ?: let {
            ToastUtil.toast(this, "请选择报错原因")
            return
        }
        // Text is required only for radio_1_5 and radio_2_4, matching the field the listener made
        // visible. An empty field returns early with a toast; every other choice sends null
        // content.
        val content = when (radio_group.checkedRadioButtonId) {

            R.id.radio_1_5 -> editText_1.getText().apply {
                if (isNullOrEmpty()) {
                    ToastUtil.toast(this@WordFeedBackActivity, "请详细描述报错原因哦~")
                    return
                }
            }
            R.id.radio_2_4 -> editText_2.getText().apply {
                if (isNullOrEmpty()) {
                    ToastUtil.toast(this@WordFeedBackActivity, "请详细描述报错原因哦~")
                    return
                }
            }
            else -> null
        }
        JLog.e("wordFeedback", radio_group.checkedRadioButtonId.toString())
        // The activity finishes only in onSuccess. Binding to DESTROY disposes the request if the
        // screen goes away first, so the callback never calls finish on a destroyed activity.
        WordModel.feedback(1, feedbackParam.errorReason, feedbackParam.errorType,
                content, wordsInfo.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(data: Any?) {
                        ToastUtil.toast(this@WordFeedBackActivity, "反馈成功")
                        finish()
                    }
                })
    }

    // Maps each radio id to the pair sent with the feedback; for example, radio_2_3 gives
    // FeedbackParam(2, 3). Ids not listed give null, which wordFeedback treats as no selection.
    private fun getFeedbackParam(checkedRadioButtonId: Int): FeedbackParam? {
        return when (checkedRadioButtonId) {
            R.id.radio_1_1 -> FeedbackParam(1, 1)
            R.id.radio_1_2 -> FeedbackParam(1, 2)
            R.id.radio_1_3 -> FeedbackParam(1, 3)
            R.id.radio_1_4 -> FeedbackParam(1, 4)
            R.id.radio_1_5 -> FeedbackParam(1, 5)

            R.id.radio_2_1 -> FeedbackParam(2, 1)
            R.id.radio_2_2 -> FeedbackParam(2, 2)
            R.id.radio_2_3 -> FeedbackParam(2, 3)
            R.id.radio_2_4 -> FeedbackParam(2, 4)
            else -> null
        }
    }
}
