/*
 * Builds a tab strip and pager whose pages depend on what the user may access. initLogic adds the
 * repeater tab first and the special-course tab second, each only if UserManager grants it. It
 * then gives the list to the adapter and links the TabLayout to the ViewPager. A user with neither
 * permission gets no tabs.
 */
package com.telrilio.english.module

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.module.study.IshowTab
import com.telrilio.english.module.study.IshowZonePageAdapter
import com.melmemex.app.BaseFragment

/**
 * 爱秀专区：复读机和专属课（晨读）两页，按用户拥有的权限显示
 */
class IshowZoneFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_ishow_zone
    }

    override fun initLogic() {
        val tabs = arrayListOf<IshowTab>()
        if (UserManager.hasRepeaterPermission(requireContext())) tabs.add(IshowTab.REPEATER)
        if (UserManager.hasSpecialCourse(requireContext())) tabs.add(IshowTab.SPECIAL_COURSE)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpager_ishow_zone)
        viewPager.adapter = IshowZonePageAdapter(childFragmentManager, tabs)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_ishow_zone)
        tabLayout.setupWithViewPager(viewPager)
        // This runs after setupWithViewPager, which rebuilds the tabs from the adapter and would
        // replace any titles set before it.
        tabs.forEachIndexed { index, tab -> tabLayout.getTabAt(index)?.text = tab.title }
    }
}
