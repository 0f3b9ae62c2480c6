/*
 * Lists the Answer rows of a sort question in a RecyclerView and lets the user reorder them by
 * dragging. Touching a row hands its holder to onItemDragListener, and itemMove then reorders the
 * backing data and tells RecyclerView that the row moved. Setting showAnswer makes the list
 * read-only: touches no longer start drags, and holders hide their sort handle.
 */
package com.telrilio.english.module.lesson.question

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.widget.BaseRecyclerAdapter
import java.util.Collections

class SortQuestionAdapter(var onItemDragListener: OnItemDragListener? = null) : BaseRecyclerAdapter<Answer, SortQuestionViewHolder>() {

    var showAnswer = false

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): SortQuestionViewHolder {
        val sortQuestionViewHolder = SortQuestionViewHolder(R.layout.item_question_sort, parent)
        sortQuestionViewHolder.itemView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Only ACTION_DOWN starts a drag, and that event is consumed whatever the listener
                // returns. Every other event is passed on.
                return if (!showAnswer && event.action == MotionEvent.ACTION_DOWN) {
                    onItemDragListener?.onItemDrag(sortQuestionViewHolder)
                    true
                } else {
                    false
                }
            }

        })

        return sortQuestionViewHolder
    }

    override fun onViewHolderBind(holder: SortQuestionViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, showAnswer)
    }

    /**
     * Moves the item one slot at a time, so each row in between shifts by one place. For example,
     * moving from 1 to 3 swaps (1,2) and then (2,3). When the two positions are equal, nothing is
     * swapped, but notifyItemMoved is still called.
     */
    fun itemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (index in fromPosition..(toPosition - 1)) {
                Collections.swap(data, index, index + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            for (index in fromPosition downTo toPosition + 1) {
                Collections.swap(data, index, index - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }
}
