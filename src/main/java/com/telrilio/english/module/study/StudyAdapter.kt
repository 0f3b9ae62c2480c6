/*
 * Serves one pager page per MenuEntity in the list, handing back that entry's fragment for each
 * position and the list size as the page count.
 */
package com.telrilio.english.module.study

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class StudyAdapter(fm: FragmentManager, val fragmentList: ArrayList<MenuEntity>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        return fragmentList[position].fragment
    }

    override fun getCount(): Int {

        return fragmentList.size
    }
}
