/*
 * Callback that SortQuestionAdapter calls with a row's view holder on touch-down, to begin
 * dragging it.
 */
package com.telrilio.english.module.lesson.question

import androidx.recyclerview.widget.RecyclerView

interface OnItemDragListener {
    /**
     * 开启拖拽
     */
    fun onItemDrag(viewHolder: RecyclerView.ViewHolder): Boolean
}
