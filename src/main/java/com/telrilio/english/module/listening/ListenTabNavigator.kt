/*
 * A tab title view for a MagicIndicator pager navigator. It inflates its own layout with a centre
 * dot and a title, and switches between two fixed looks when the navigator reports a selection
 * change. onEnter and onLeave are empty, so nothing is interpolated while swiping and the look
 * changes only at selection.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ListenTabNavigator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IPagerTitleView {
    lateinit var left_line: View
    lateinit var right_line: View
    lateinit var tv_title: TextView
    lateinit var iv_center_dot: ImageView
    var tab_dot_normal: Drawable? = null
    /**
     * Both dot drawables are loaded once in init and then swapped by onSelected and onDeselected.
     */
    var tab_dot_select: Drawable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_listen_tab_layout, this)
        left_line = findViewById(R.id.left_line)
        right_line = findViewById(R.id.right_line)
        tv_title = findViewById(R.id.tv_title)
        iv_center_dot = findViewById(R.id.iv_center_dot)
        tab_dot_normal = ContextCompat.getDrawable(context, R.drawable.tab_dot_normal)
        tab_dot_select = ContextCompat.getDrawable(context, R.drawable.tab_dot_listen_select)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        iv_center_dot.isSelected = true
        tv_title.isSelected = true
        // Sizes are in dp rather than sp, so they ignore the user's font scale; the selected title
        // is 24 and the others 16.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        iv_center_dot.setImageDrawable(tab_dot_select)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        iv_center_dot.isSelected = false
        tv_title.isSelected = false
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        iv_center_dot.setImageDrawable(tab_dot_normal)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

}
