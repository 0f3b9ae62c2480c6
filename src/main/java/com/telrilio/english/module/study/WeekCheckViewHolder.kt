/*
 * Renders one weekday cell of a check-in strip from a CheckInfo. init caches colors and child
 * views and installs a white oval GradientDrawable on the container. bind then changes that same
 * drawable for each item, so init must run before bind, because the lateinit views are read there.
 * Each bound cell shows one of three looks, chosen in the order checked in, today, then any other
 * day.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.study.bean.CheckInfo
import com.telrilio.english.utils.toBoolean
import com.melmemex.utils.DisplayUtil
import com.melmemex.widget.BaseViewHolder
import android.view.ViewGroup

class WeekCheckViewHolder(@LayoutRes resId: Int, parent: ViewGroup?, val primaryColor: Int = Color.BLUE) : BaseViewHolder<CheckInfo>(resId, parent) {
    private var grayColor: Int = 0
    private var textSecondColor: Int = 0
    private lateinit var tv_week: TextView
    private lateinit var iv_check_in_small: ImageView
    private lateinit var layout_container: View
    /**
     * This is 2dp converted to pixels in init. bind reuses it to put the ring back after a
     * checked-in item set the stroke width to 0.
     */
    private var strokeWidth: Int = 0

    override fun init(context: Context) {
        super.init(context)
        grayColor = ContextCompat.getColor(context, R.color.gray)
        textSecondColor = ContextCompat.getColor(context, R.color.text_second)
        layout_container = itemView.findViewById(R.id.layout_container)
        tv_week = itemView.findViewById(R.id.tv_week)
        iv_check_in_small = itemView.findViewById(R.id.iv_check_in_small)

        // A recycled holder keeps this one drawable, and bind edits it in place instead of
        // creating a new one.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.WHITE)
        strokeWidth = DisplayUtil.dip2px(context, 2f)
        gradientDrawable.setStroke(strokeWidth, primaryColor)
        gradientDrawable.shape = GradientDrawable.OVAL
        ViewCompat.setBackground(layout_container, gradientDrawable)
    }

    override fun bind(item: CheckInfo, position: Int) {
        super.bind(item, position)
        tv_week.text = WeekUtil.getWeekString(item.week)
        val background = layout_container.background
        val today = item.today.toBoolean()
        val status = item.status.toBoolean()
        // If the background has been replaced by some other drawable type, this whole block is
        // skipped, so the ring, fill, icon and text color stay as they were.
        if (background is GradientDrawable) {

            // status wins over today, so a checked-in current day is drawn filled, not ringed.
            if (status) {
                background.setStroke(0, 0)
                background.setColor(primaryColor)
                // This clears the weekday label set above, so only the check icon shows on the
                // filled circle.
                tv_week.text = null
                iv_check_in_small.visibility = View.VISIBLE
            } else if (today) {
                // Each branch sets both the stroke and the fill, so a recycled view does not keep
                // the previous item's look.
                background.setStroke(strokeWidth, primaryColor)
                background.setColor(Color.TRANSPARENT)
                iv_check_in_small.visibility = View.GONE
                tv_week.setTextColor(primaryColor)
            } else {
                background.setStroke(strokeWidth, grayColor)
                background.setColor(Color.TRANSPARENT)
                iv_check_in_small.visibility = View.GONE
                tv_week.setTextColor(textSecondColor)
            }
        }
    }
}
