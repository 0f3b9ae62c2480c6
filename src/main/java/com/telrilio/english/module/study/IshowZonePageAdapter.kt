/*
 * Backs a FragmentPagerAdapter with the given tab list, creating one fragment per tab in list
 * order: the repeater tab gets a RepeaterFragment and the special-course tab gets a
 * morning-reading StudyFragment.
 */
package com.telrilio.english.module.study

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telrilio.english.module.lesson.CourseType
import java.util.ArrayList

class IshowZonePageAdapter(fm:FragmentManager,val list:ArrayList<IshowTab>) :FragmentPagerAdapter(fm){

    override fun getItem(position: Int): Fragment {
        // The when covers every enum value, so adding a new IshowTab fails to compile until that
        // tab is mapped here.
        return when(list[position]){
            IshowTab.REPEATER ->RepeaterFragment()
            IshowTab.SPECIAL_COURSE -> StudyFragment.newInstance(CourseType.MORNING_READING)
        }
    }

    override fun getCount()=list.size

}
