/*
 * Shows a full-width dropdown popup with one equal-width swatch per entry in colors, and reports a
 * tapped swatch to an optional listener by its index. The constructor reads the swatch sizes,
 * inflates the layout, fills the row with one child per color, creates the popup and then paints
 * it. show reads the protect color from UserManager again and repaints before anchoring below the
 * view. notifyChange gives the swatch matching that color a blue_dark stroke and every other
 * swatch a gray stroke.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.PopupWindowCompat
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.melmemex.utils.ViewUtils

class ChangeSkinPopupWindow(val context: Context, val colors: IntArray) {
    /**
     * Read when a swatch is tapped, so it can be set after construction; while it is null, taps do
     * nothing.
     */
    var onItemChangeSkinListener: OnItemChangeSkinListener? = null

    private val linearLayout: LinearLayout
    private val popupWindow: PopupWindow
    private val itemHeight: Int
    private val strokeWidth: Int

    interface OnItemChangeSkinListener {
        fun onItemChangeSkin(viewGroup: ViewGroup, position: Int)
    }

    init {
        // Both dimensions are converted to pixels and truncated to Int.
        strokeWidth = context.resources.getDimension(R.dimen.item_change_skin_stroke_width).toInt()
        itemHeight = context.resources.getDimension(R.dimen.item_change_skin_height).toInt()

        val protectColor = UserManager.getProtectColor(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_popup_change_skin, null)
        linearLayout = view.findViewById(R.id.linearLayout)
        ViewCompat.setBackground(linearLayout, ColorDrawable(protectColor))

        // Clears the inflated children so that child i lines up with colors[i], which notifyChange
        // depends on.
        linearLayout.removeAllViews()
        colors.forEachIndexed { index, _ ->
            val itemView = View(context)
            // Zero width with weight 1 splits the row evenly, so with 4 colors each swatch takes a
            // quarter.
            val params = LayoutParams(0, itemHeight, 1.0f)
            itemView.layoutParams = params
            itemView.setOnClickListener {
                onItemChangeSkinListener?.onItemChangeSkin(linearLayout, index)
            }
            linearLayout.addView(itemView, params)
        }

        popupWindow = PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        // Must run after popupWindow is assigned, because notifyChange also sets the popup's
        // background.
        notifyChange(linearLayout, protectColor)
    }

    fun show(anchor: View) {
        // Read again on each show, so a protect color changed after construction is highlighted.
        val protectColor = UserManager.getProtectColor(context)
        notifyChange(linearLayout, protectColor)
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.BOTTOM)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    // Highlights the item whose color matches the current protect color.
    private fun notifyChange(viewGroup: ViewGroup, protectColor: Int) {
        for (index in 0 until viewGroup.childCount) {
            val color = colors[index]
            val child = viewGroup.getChildAt(index)
            // Restyles the drawable ViewUtils returns for the child, or uses a new one if it
            // returns null.
            val gradientDrawable = ViewUtils.getGradientDrawable(child) ?: GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            val gray = ContextCompat.getColor(context, R.color.gray_e3e)
            val blueDark = ContextCompat.getColor(context, R.color.blue_dark)
            // Exact Int comparison, alpha included, so only a swatch whose color equals
            // protectColor exactly gets the blue_dark stroke.
            if (color == protectColor) {
                gradientDrawable.setStroke(strokeWidth, blueDark)
            } else {
                gradientDrawable.setStroke(strokeWidth, gray)
            }
            gradientDrawable.setColor(color)
            child.background = gradientDrawable
        }
        ViewCompat.setBackground(viewGroup, ColorDrawable(protectColor))
        popupWindow.setBackgroundDrawable(ColorDrawable(protectColor))
    }
}
