/*
 * State-saving pager adapter over a replaceable fragment list with optional titles, whose pages
 * are rebuilt on every notifyDataSetChanged.
 */
package com.telrilio.english.module.study

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

open class ViewPagerStateAdapter(
    fm:FragmentManager,
    fragments:List<Fragment>,
    titles:List<String>) : FragmentStatePagerAdapter(fm){
  var fragments:List<Fragment> = fragments
  var titles:List<String> = titles

  /**
   * Uses an empty title list, so every page title becomes an empty string.
   */
  constructor(fm:FragmentManager, fragments:List<Fragment>) : this(fm,fragments,ArrayList())
    
  override fun getItem(position: Int): Fragment? {
    return fragments[position]
  }
  
  override fun getCount(): Int {
    return fragments.size
  }
  
  override fun getPageTitle(position: Int): CharSequence {
    if(titles.isEmpty()){
      return ""
    }
    // The modulo wraps a title list shorter than the pages; with 2 titles and 3 pages, page 2 gets
    // titles[0].
    return titles[position%titles.size]
  }
  
  /**
     *  返回POSITION_NONE，使notifyDataSetChanged时重新创建页面
     */
    override fun getItemPosition(`object`: Any): Int {
      return POSITION_NONE
    }
}
