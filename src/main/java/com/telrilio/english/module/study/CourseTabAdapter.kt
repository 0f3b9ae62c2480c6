/*
 * Builds the tab strip for a ViewPager from a list of units, with one SimpleTabNavigator per unit
 * showing its part title and theme title. Tapping a tab scrolls the pager to the matching page,
 * and no indicator is drawn.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.telrilio.english.module.lesson.bean.UnitListEntity

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CourseTabAdapter(val viewPager: ViewPager, val unitList: ArrayList<UnitListEntity>?) :
    CommonNavigatorAdapter() {
    override fun getCount(): Int {
        // A null unit list counts as zero tabs.
        return unitList?.size ?: 0
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val navigator = SimpleTabNavigator(context)
        val entity = unitList?.get(index)
        val partInfo = entity?.partInfo
        val themeInfo = entity?.themeInfo
        navigator.tv_title.text = partInfo?.title
        navigator.tv_sub_title.text = themeInfo?.title
        // The first tab shows only its right connector line and the last tab only its left one.
        // With a single tab both checks match and the second one wins, leaving the left line
        // visible.
        if (index == 0) {
            navigator.right_line.visibility = View.VISIBLE
            navigator.left_line.visibility = View.INVISIBLE
        }
        if (index == count - 1) {
            navigator.left_line.visibility = View.VISIBLE
            navigator.right_line.visibility = View.INVISIBLE
        }
        // The listener captures this tab's index and switches pages with smooth scrolling.
        navigator.setOnClickListener {
            viewPager.setCurrentItem(index, true)
        }
        return navigator
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }
}
