/*
 * Shows the text of one sortable Answer. The sort handle and the item background appear only while
 * answers are hidden. Both views are lateinit, so init must run before bind.
 */
package com.telrilio.english.module.lesson.question

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class SortQuestionViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<Answer>(resId, parent) {

    private lateinit var tv_question: TextView

    lateinit var iv_sort: ImageView

    override fun init(context: Context) {
        super.init(context)
        tv_question = itemView.findViewById(R.id.tv_question)
        iv_sort = itemView.findViewById(R.id.iv_sort)
    }

    fun bind(item: Answer?, position: Int, showAnswer: Boolean) {
        super.bind(item, position)
        tv_question.text = item?.text
        // In answer mode the handle is hidden and the background is removed, which matches the
        // adapter ignoring drags in that mode.
        switchVisible(iv_sort, !showAnswer)
        if (showAnswer) {
            ViewCompat.setBackground(itemView, null)
        } else {
            ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_item_sort_question))
        }
    }

}
