/*
 * Builds MagicIndicator tab titles from a list of units, one tab per entry. Each tab shows its
 * unit's theme title, and a tap pages the ViewPager to that index.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.telrilio.english.module.lesson.bean.UnitListEntity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ListenCourseTabAdapter(val viewPager: ViewPager, val unitList: List<UnitListEntity>?) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        // A null unit list yields no tabs.
        return unitList?.size ?: 0
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val navigator = ListenTabNavigator(context)
        val unitInfo = unitList?.get(index)
        val theme_info = unitInfo?.themeInfo
        navigator.tv_title.text = theme_info?.title
        // The first tab hides its left connector line and the last tab hides its right one. With a
        // single unit both checks match and the second one wins, leaving only the left line
        // visible.
        if (index == 0) {
            navigator.right_line.visibility = View.VISIBLE
            navigator.left_line.visibility = View.INVISIBLE
        }
        if (index == count - 1) {
            navigator.left_line.visibility = View.VISIBLE
            navigator.right_line.visibility = View.INVISIBLE
        }
        // Passing true animates the scroll to the tapped page.
        navigator.setOnClickListener { viewPager.setCurrentItem(index, true) }
        return navigator
    }

    /**
     * Returning null means no indicator is drawn under the titles.
     */
    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }
}
