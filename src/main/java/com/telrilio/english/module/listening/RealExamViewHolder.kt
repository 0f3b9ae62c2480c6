/*
 * Binds one sub-question. It sets the title, feeds the options to a nested RealExamOptionAdapter,
 * takes the correct option to be the first one flagged is_right, and shows a right or wrong icon.
 * The nested adapter and layout manager are created once per holder in init and reused. Each bind
 * overwrites every adapter field and then notifies once.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.SubRealExamQuestion
import com.telrilio.english.utils.toBoolean
import com.melmemex.widget.BaseViewHolder
import android.view.ViewGroup

class RealExamViewHolder ( @LayoutRes resId: Int,parent: ViewGroup?):BaseViewHolder<SubRealExamQuestion>(resId,parent){
    private lateinit var tv_title: TextView
    private lateinit var iv_answer_situation: ImageView  //这个题正确的情况
    private lateinit var recyclerView: RecyclerView
    lateinit var realExamOptionAdapter: RealExamOptionAdapter
    override fun init(context: Context?) {
        super.init(context)
        tv_title = itemView.findViewById(R.id.tv_title)
        iv_answer_situation = itemView.findViewById(R.id.iv_answer_situation)
        recyclerView = itemView.findViewById(R.id.recyclerView)
        realExamOptionAdapter = RealExamOptionAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = realExamOptionAdapter
    }

    fun bind(item: SubRealExamQuestion, position: Int, showAnswer: Boolean) {
        super.bind(item, position)
        tv_title.text = item.question
        //用户的
        val yourAnswer = item.yourAnswer
        realExamOptionAdapter.yourAnswer = item.yourAnswer
        realExamOptionAdapter.setData(item.option)
        //正确的
        val rightAnswer = item.option?.firstOrNull { it.is_right.toBoolean() }
        realExamOptionAdapter.rightAnswer = rightAnswer
        realExamOptionAdapter.showAnswer = showAnswer
        // The icon appears only when answers are shown and a correct option exists. An unanswered
        // question counts as wrong.
        if (showAnswer && rightAnswer != null) {
            if (yourAnswer == null) {
                iv_answer_situation.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_real_exam_wrong))
            } else if (yourAnswer.text == rightAnswer.text) {
                iv_answer_situation.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_real_exam_right))
            } else {
                iv_answer_situation.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_real_exam_wrong))
            }
        } else {
            // Holders are recycled, so the icon must be cleared here or a previous question's
            // result would remain.
            iv_answer_situation.setImageDrawable(null)
        }
        // Notification comes after every field is assigned, so the options are redrawn with this
        // question's values.
        realExamOptionAdapter.notifyDataChanged()
    }
}
