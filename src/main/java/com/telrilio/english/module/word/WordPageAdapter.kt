/*
 * Supplies one WordListFragment per WordTab in list order, and every page shares the same
 * wordbook. FragmentPagerAdapter calls getItem only for pages that the FragmentManager does not
 * already hold.
 */
package com.telrilio.english.module.word

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.telrilio.english.module.word.bean.WordbookInfo

import java.util.ArrayList

class WordPageAdapter(fm: FragmentManager, val list: ArrayList<WordTab>, val wordbookInfo : WordbookInfo?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        return WordListFragment.newInstance(list[position], wordbookInfo)
    }

    override fun getCount(): Int {
        return list.size
    }


}
