/*
 * Binds a list of sub-questions to rows that each show an option list, and forwards option taps to
 * one listener along with the row and option positions. The showAnswer flag is handed to every row
 * at bind time, so callers must notify the adapter after changing it.
 */
package com.telrilio.english.module.listening

import android.view.View
import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.SubRealExamQuestion
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.widget.BaseRecyclerAdapter

class RealExamAdapter : BaseRecyclerAdapter<SubRealExamQuestion, RealExamViewHolder>() {

    var onChildClickListener: OnChildClickListener? = null
    var showAnswer = false

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RealExamViewHolder {
        val realExamViewHolder = RealExamViewHolder(R.layout.item_listen_choice_question, parent)
        realExamViewHolder.realExamOptionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, childPosition: Int) {
                // The row position is read when the tap happens rather than captured at creation,
                // so it follows recycled or moved rows.
                onChildClickListener?.onChildClick(group, view, realExamViewHolder.adapterPosition, childPosition)
            }
        })
        return realExamViewHolder
    }


    override fun onViewHolderBind(holder: RealExamViewHolder?, position: Int) {
        if (holder == null) return
        val realExamQuestion = getItem(position)
        holder.bind(realExamQuestion, position, showAnswer)
    }
}
