/*
 * Hosts one page per entry of courseTypeList in a ViewPager and switches pages when a
 * ChangeCourseTypeEvent arrives. onViewCreated first chooses the header. With more than one type
 * it builds a MagicIndicator tab strip bound to the pager; otherwise it shows the plain title and
 * hides the strip. It then creates one child fragment per type in list order, so a type's index in
 * courseTypeList is its page position, which onReceivedEvent relies on. EventBus registration in
 * onViewCreated is undone in onDestroyView.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import com.telrilio.english.R
import com.telrilio.english.event.ChangeCourseTypeEvent
import com.telrilio.english.module.lesson.CourseType
import com.melmemex.app.BaseFragment
import kotlinx.android.synthetic.main.fragment_study_main.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorFlipPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StudyMainFragment : BaseFragment() {

    /**
     * Drives both the header choice and the page list; with its single STANDARD entry the plain
     * title shows and the pager holds one CoreCourseFragment.
     */
    val courseTypeList = arrayListOf(CourseType.STANDARD)

    override fun getLayoutId() = R.layout.fragment_study_main

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)

        val fragmentList = ArrayList<Fragment>()
        if (courseTypeList.size > 1) {
            tv_title.visibility = View.GONE
            magicIndicator.visibility = View.VISIBLE
            // The two colors shared by the tab titles and the underline indicator.
            val integers = arrayOf(ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.purple))
            val commonNavigator = CommonNavigator(context)
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return courseTypeList.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = ColorFlipPagerTitleView(context)
                    simplePagerTitleView.text = courseTypeList[index].title
                    simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.title)
                    // Selected colors alternate by tab index: index 0 gets colorPrimary, 1 gets
                    // purple, and 2 gets colorPrimary again.
                    simplePagerTitleView.selectedColor = integers[index % 2]
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_title))
                    TextViewCompat.setTextAppearance(simplePagerTitleView, R.style.indicator_TextAppearance)
                    simplePagerTitleView.setOnClickListener {
                        // Tapping a title moves the pager; ViewPagerHelper.bind below carries
                        // pager scrolls back to the strip.
                        viewpager.currentItem = index
                    }
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    // MODE_EXACTLY with lineWidth draws a fixed 12dp underline instead of one that
                    // spans the whole title.
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                    indicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                    indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    indicator.startInterpolator = AccelerateInterpolator()
                    indicator.endInterpolator = DecelerateInterpolator(2.0f)
                    indicator.setColors(*integers)
                    return indicator
                }
            }
            magicIndicator.navigator = commonNavigator

            val titleContainer = commonNavigator.titleContainer
            titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            // A ColorDrawable with no color set draws as transparent, so its 50dp intrinsic width
            // only adds space between the titles.
            titleContainer.dividerDrawable = object : ColorDrawable() {
                override fun getIntrinsicWidth(): Int {
                    return UIUtil.dip2px(context, 50.0)
                }
            }

            ViewPagerHelper.bind(magicIndicator, viewpager)
        } else{
            tv_title.visibility = View.VISIBLE
            magicIndicator.visibility = View.GONE
        }

        for (courseType in courseTypeList) {
            // Types other than STANDARD and MORNING_READING add no page, which would shift every
            // later page away from its list index.
            when (courseType) {
                CourseType.STANDARD -> fragmentList.add(CoreCourseFragment())
                CourseType.MORNING_READING -> fragmentList.add(SpecialCourseFragment())
                else -> {
                }
            }
        }

        // Uses childFragmentManager so the pages belong to this fragment and not to the host
        // activity.
        viewpager.adapter = ViewPagerStateAdapter(childFragmentManager, fragmentList)
    }

    override fun onDestroyView() {
        // Unregisters before the superclass tears down the view, so no event handler runs while
        // the viewpager is going away.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceivedEvent(changeCourseTypeEvent: ChangeCourseTypeEvent) {
        // indexOf maps the event's type to its page, which is valid because pages were added in
        // the same order as courseTypeList.
        viewpager.currentItem = courseTypeList.indexOf(changeCourseTypeEvent.courseType)
    }
}
