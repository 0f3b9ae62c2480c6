/*
 * Shows the date on which a locked theme unlocks, with an optional bottom margin. The arguments
 * packed by newInstance are read back in onViewCreated to set the margin and the date text.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.ThemeStatusInfo
import com.melmemex.app.BaseFragment
import com.melmemex.utils.DataFormatUtil
import kotlin.jvm.JvmStatic

class LessonRemindFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(courseInfo: CourseInfo?, themeStatusInfo: ThemeStatusInfo?, needMarginBottom: Boolean): LessonRemindFragment {
            val pageFragment = LessonRemindFragment()
            val args = Bundle()
            args.putParcelable("lesson_courseInfo", courseInfo)
            args.putParcelable("theme_status_info", themeStatusInfo)
            args.putBoolean("needMarginBottom", needMarginBottom)
            pageFragment.arguments = args
            return pageFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson_remind
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lesson_themeInfo: ThemeStatusInfo? = arguments?.getParcelable("theme_status_info")
        // With no arguments, no bottom margin is applied.
        val isMarginBottom = arguments?.getBoolean("needMarginBottom") ?: false
        val layout_container = requireView().findViewById<ConstraintLayout>(R.id.layout_container)
        val params = layout_container.layoutParams as ViewGroup.MarginLayoutParams
        val margin = if (isMarginBottom) {
            // getDimension returns pixels as a float, which is truncated to an int.
            requireContext().resources.getDimension(R.dimen.listen_topic_list_margin_bottom).toInt()
        } else {
            0
        }
        params.bottomMargin=margin
        // Reassigning layoutParams makes the changed margin take effect.
        layout_container.layoutParams = params
        val tv_unlock_time = requireView().findViewById<TextView>(R.id.tv_unlock_time)
        // A missing theme or unlock time formats 0L, and the text reads as the date followed by
        // 解锁.
        tv_unlock_time.text = "${DataFormatUtil.formatUnixTime(lesson_themeInfo?.unlock_time?:0L, "yyyy-MM-dd")}解锁"
    }
}
