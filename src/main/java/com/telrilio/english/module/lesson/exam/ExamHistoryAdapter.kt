/*
 * Backs the exam history list with WrapExamResultInfo items. This subclass only inflates
 * item_exam_history into an ExamHistoryViewHolder, which fills each row.
 */
package com.telrilio.english.module.lesson.exam

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.WrapExamResultInfo
import com.melmemex.widget.BaseRecyclerAdapter

class ExamHistoryAdapter : BaseRecyclerAdapter<WrapExamResultInfo, ExamHistoryViewHolder>() {
    override fun onViewHolderCreate(
        parent: ViewGroup?, viewType: Int
    ): ExamHistoryViewHolder {
        return ExamHistoryViewHolder(R.layout.item_exam_history, parent)
    }

}
