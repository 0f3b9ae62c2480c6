/*
 * Tab title view for a MagicIndicator common navigator that shows a title, a subtitle and a center
 * dot. The init block inflates item_tab_layout into this FrameLayout and resolves the child views
 * and both dot drawables once. The navigator then calls onSelected or onDeselected as the current
 * page changes, and those calls set the selected state and swap the dot image. onEnter and onLeave
 * are empty, so the tab changes at once and does not animate while the pager is being swiped.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.english.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class SimpleTabNavigator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IPagerTitleView {

    var left_line: View
    var right_line: View
    var tv_title: TextView
    var tv_sub_title: TextView

    var iv_center_dot: ImageView
    /**
     * Both dot drawables are loaded once in init and reused on every selection change, so
     * switching tabs does not load a drawable again.
     */
    var tab_dot_normal: Drawable? = null
    var tab_dot_select: Drawable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_tab_layout, this)
        left_line = findViewById(R.id.left_line)
        right_line = findViewById(R.id.right_line)
        tv_title = findViewById(R.id.tv_title)
        tv_sub_title = findViewById(R.id.tv_sub_title)
        iv_center_dot = findViewById(R.id.iv_center_dot)
        tab_dot_normal = ContextCompat.getDrawable(context, R.drawable.tab_dot_normal)
        tab_dot_select = ContextCompat.getDrawable(context, R.drawable.tab_dot_select)
    }

    /**
     * Sets the selected flag on the dot and on both texts, so any state-list colors in the layout
     * follow the tab. The dot image is also replaced directly with the selected drawable.
     */
    override fun onSelected(index: Int, totalCount: Int) {
        iv_center_dot.isSelected = true
        tv_title.isSelected = true
        tv_sub_title.isSelected = true
        iv_center_dot.setImageDrawable(tab_dot_select)
    }

    /**
     * Reverses onSelected by clearing the three selected flags and putting the normal dot drawable
     * back.
     */
    override fun onDeselected(index: Int, totalCount: Int) {
        iv_center_dot.isSelected = false
        tv_title.isSelected = false
        tv_sub_title.isSelected = false
        iv_center_dot.setImageDrawable(tab_dot_normal)
    }

    /**
     * Left empty, so partial scroll progress (enterPercent or leavePercent) has no visual effect
     * on this tab.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }


}
