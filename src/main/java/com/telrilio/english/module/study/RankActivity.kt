/*
 * Shows a ranking screen whose pages sit in a ViewPager and are picked by a scene number sent in
 * the launching intent. The companion start writes the course type, scene, title and course info
 * into the intent, and onCreate reads them back under the same keys. Scene 1 or 2 gives two pages
 * and a tab strip bound to the pager, scene 3 gives one page with the strip hidden, and any other
 * scene gives no pages at all. The course type read in onCreate is kept so that leaving by the
 * back button can post it in a ReturnFromRankEvent.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager

import com.telrilio.english.R
import com.telrilio.english.event.ReturnFromRankEvent
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.melmemex.app.BaseActivity
import com.melmemex.utils.switchVisible

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorFlipPagerTitleView

import org.greenrobot.eventbus.EventBus

class RankActivity : BaseActivity() {

    /**
     * Set in onCreate and read again in onBackPressed, so it has to be assigned before any back
     * press.
     */
    private lateinit var courseType: CourseType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_rank)
        val rankScene = intent.getIntExtra("rank_scene", 0)
        val courseInfo = intent.getParcelableExtra<CourseInfo?>("lesson_courseInfo")
        // A missing extra gives 0, which is still passed through CourseType.parse.
        courseType = CourseType.parse(intent.getIntExtra("lesson_course_type", 0))

        val title = intent.getStringExtra("title")
        // A null or empty title falls back to the fixed heading, so the toolbar is never blank.
        setCenterTitle(if (title.isNullOrEmpty()) "排行榜" else title)

        // The scene sets the pages and their order, for example scene 2 gives TODAY then
        // TOTAL_TIME, so two tabs; an unknown scene gives an empty list and an empty pager.
        val rankTypes = when (rankScene) {
            1 -> arrayListOf(RankType.TODAY, RankType.TOTAL_DAY)
            2 -> arrayListOf(RankType.TODAY, RankType.TOTAL_TIME)
            3 -> arrayListOf(RankType.SCHOOL_WORD)
            else -> arrayListOf<RankType>()
        }

        val viewPagerAdapter =
                RankPageAdapter(supportFragmentManager, courseType, courseInfo, rankTypes, rankScene)
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = viewPagerAdapter
        // The tab strip is shown only for two or more pages, so scene 3 with its single page shows
        // none.
        val needShowIndicator = rankTypes.size > 1
        val magicIndicator = findViewById<LinearLayout>(R.id.layout_magicIndicator)
        magicIndicator.switchVisible(needShowIndicator)
        if (needShowIndicator) {
            val commonNavigator = CommonNavigator(this)
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int = rankTypes.size

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = ColorFlipPagerTitleView(context)
                    // Tab titles use the same rankTypes list and index as the pager pages, so tab
                    // order always matches page order.
                    simplePagerTitleView.text = rankTypes[index].title
                    simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.title)
                    simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                    simplePagerTitleView.textSize = 14f
                    TextViewCompat.setTextAppearance(simplePagerTitleView, R.style.indicator_TextAppearance)
                    simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A tap looks the pager up again and jumps to the page at this tab's
                            // index.
                            val viewPager = findViewById<ViewPager>(R.id.viewpager)
                            viewPager.currentItem = index
                        }
                    })
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val linePagerIndicator = LinePagerIndicator(context)
                    // MODE_EXACTLY makes the line keep the fixed 12dp width set below rather than
                    // matching the title width.
                    linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                    linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                    linePagerIndicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                    linePagerIndicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    linePagerIndicator.startInterpolator = AccelerateInterpolator()
                    linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                    linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                    return linePagerIndicator
                }
            }
            val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
            magicIndicator.navigator = commonNavigator

            // transparent divider used as spacing between the tab titles
            commonNavigator.titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            // Only the reported width matters here: the title row asks it for the gap placed
            // between each pair of titles, which is 96dp.
            commonNavigator.titleContainer.dividerDrawable = object : ColorDrawable() {
                override fun getIntrinsicWidth(): Int {
                    return UIUtil.dip2px(this@RankActivity, 96.0)
                }
            }

            // Binding makes swipes on the pager move the indicator, while taps on titles move the
            // pager through the listener above.
            ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator),
                    findViewById<ViewPager>(R.id.viewpager))
        }
    }

    companion object {
        /**
         * The keys written here must match those read in onCreate; because courseInfo comes after
         * a defaulted parameter, callers that skip courseType must name courseInfo.
         */
        fun start(context: Context, rankScene: Int, title: String?, courseType: CourseType = CourseType.UNKNOWN, courseInfo: CourseInfo?) {
            val intent = Intent(context, RankActivity::class.java)
            intent.putExtra("lesson_course_type", courseType.id)
            intent.putExtra("rank_scene", rankScene)
            intent.putExtra("title", title)
            intent.putExtra("lesson_courseInfo", courseInfo)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is posted after the default back handling, carrying the course type read at
        // creation so listeners know which course the user came back from.
        EventBus.getDefault().post(ReturnFromRankEvent(courseType))
    }
}
