/*
 * Supplies a fragment pager with one ranking page per entry of list; each page comes from
 * RankFragment.newInstance and gets the shared scene, course type and course info plus that
 * entry's rank type.
 */
package com.telrilio.english.module.study

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo

class RankPageAdapter(
    fm: FragmentManager,
    val courseType: CourseType,
    val courseInfo: CourseInfo?,
    val list: List<RankType>,
    val rankScene: Int
) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val rankType = list[position]
        return RankFragment.newInstance(
            rankScene,
            rankType,
            courseType,
            courseInfo
        )
    }

    /**
     * Page count follows list, so an empty list gives an empty pager.
     */
    override fun getCount(): Int = list.size
}
