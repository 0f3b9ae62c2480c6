/*
 * Drives vertical drag-to-reorder for a sort-question list. Long-press is off, so a drag starts
 * only when the owner of the ItemTouchHelper calls startDrag. While an item is held,
 * onSelectedChanged shrinks it and swaps in the selected background. Each pass over another row
 * goes to the adapter's itemMove and is reported to the listener. clearView then restores the
 * normal background and scale and reports the end of the drag.
 */
package com.telrilio.english.module.lesson.question

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.telrilio.english.R

class ItemDragCallback(val context: Context, val adapter: SortQuestionAdapter? = null, var onStartDragListener: OnStartDragListener? = null) : ItemTouchHelper.Callback() {

    /**
     * Returning false leaves the owner's explicit startDrag call as the only way to begin a drag.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only up and down are allowed for dragging; the swipe flags are 0, which is why onSwiped
        // has nothing to do.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromAdapterPosition = viewHolder.adapterPosition
        val toAdapterPosition = target.adapterPosition
        // Both positions are read before the adapter reorders its data; for example, dragging down
        // one row passes 2 then 3.
        adapter?.itemMove(fromAdapterPosition, toAdapterPosition)
        onStartDragListener?.onStartDrag()
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        //直接忽略滑动效果
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_sort_question)
        stopDragAnim(viewHolder.itemView)
        onStartDragListener?.onEndDrag()
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // A null holder arrives when the selection ends, and clearView resets that case instead.
        if (viewHolder == null) return
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            startDragAnim(viewHolder.itemView)
            viewHolder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_sort_question_selected)
        }
    }

    /**
     * 开始缩小
     */
    private fun startDragAnim(view: View) {
        // Scales from 1 to 0.95 over 100 ms; stopDragAnim plays the exact reverse, so the values
        // must stay paired.
        val animationSet = AnimatorSet()
        val sX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f)
        val sY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f)
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.duration = 100
        animationSet.playTogether(sX, sY)
        animationSet.start()
    }

    /**
     * 结束缩小,还原常态
     */
    private fun stopDragAnim(view: View) {
        val animationSet = AnimatorSet()
        val sX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1f)
        val sY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1f)
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.duration = 100
        animationSet.playTogether(sX, sY)
        animationSet.start()
    }

}
