/*
 * Lists `Difficult` items, each row holding a nested `DifficultSentenceAdapter`. Clicks inside a
 * nested list are passed to `onChildClickListener` with both the outer row position and the inner
 * item position. The highlight positions and `audioType` are handed to every holder on bind.
 */
package com.telrilio.english

import android.view.View
import android.view.ViewGroup
import com.telrilio.english.module.lesson.bean.Difficult
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.widget.BaseRecyclerAdapter

class DifficultAdapter :BaseRecyclerAdapter<Difficult, DifficultViewHolder>() {
    /**
     * Both start at -1. They are passed on each bind, so a change shows only after the rows are
     * rebound.
     */
    var currentGroupPosition = -1
    var currentChildPosition = -1

    var onChildClickListener: OnChildClickListener ?= null

    var audioType:Int = 0

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): DifficultViewHolder {
        val viewHolder = DifficultViewHolder(R.layout.item_summary_difficult_point,parent)

        viewHolder.difficultSentenceAdapter.setOnItemChildClickListener(
            object : OnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup, view: View, position: Int): Boolean {
                    // `adapterPosition` is read when the click happens, so it gives the row's
                    // current position rather than its position at creation.
                    onChildClickListener?.onChildClick(parent,view,viewHolder.adapterPosition,position)
                    // The click is reported as consumed even when no listener is set.
                    return true
                }
            }
        )

        return viewHolder
    }

    override fun onViewHolderBind(holder: DifficultViewHolder?, position: Int) {
        holder?.run {
            val ele = getItem(position)
            bind(ele,position,currentGroupPosition,currentChildPosition,audioType)
        }
    }
}
