/*
 * Options are bound from three list-wide settings that are passed with each option to
 * RealExamOptionViewHolder.bind. Callers assign them before notifying the adapter, as
 * RealExamViewHolder does.
 */
package com.telrilio.english.module.listening

import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.widget.BaseRecyclerAdapter

class RealExamOptionAdapter : BaseRecyclerAdapter<Answer, RealExamOptionViewHolder>() {
    var yourAnswer:Answer? = null //用户做的答案
    var rightAnswer:Answer? = null //正确答案
    /**
     * When false, every option is drawn gray whatever the two answers hold.
     */
    var showAnswer = false
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RealExamOptionViewHolder {
        return RealExamOptionViewHolder(R.layout.item_listen_choice_question_option, parent)
    }

    override fun onViewHolderBind(holder: RealExamOptionViewHolder?, position: Int) {
        holder?.bind(getItem(position), position,rightAnswer,yourAnswer,showAnswer)
    }
}
