/*
 * Shows a finished free-lesson screen whose one button opens a purchase page in WebViewActivity.
 * newInstance packs the course, an optional package and a margin flag into the arguments, and
 * onViewCreated reads them back by the same keys. It then sets the container's bottom margin and
 * wires the button. The package's buy_url is used first, then a link looked up by course id, and
 * if neither exists a toast is shown instead.
 */
package com.telrilio.english.module.listening

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.telrilio.english.R
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.getBuyLinkByCourseId
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.utils.appendTokenAndUserId
import com.melmemex.app.BaseFragment
import com.melmemex.utils.ToastUtil

class FreeLessonPassFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val courseInfo = arguments?.getParcelable<CourseInfo>("lesson_courseInfo")
        // getBoolean already yields false for a missing key, and the elvis operator covers a null
        // arguments bundle.
        val needMarginBottom = arguments?.getBoolean("needMarginBottom") ?:false
        var params = requireView().findViewById<ConstraintLayout>(R.id.layout_container)
                .layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = if (needMarginBottom) requireContext().resources
                .getDimension(R.dimen.listen_topic_list_margin_bottom).toInt() else 0

        // Assigning layoutParams back to the view is what applies the changed bottom margin to the
        // layout.
        requireView().findViewById<ConstraintLayout>(R.id.layout_container).layoutParams = params

        val packageInfo= arguments?.getParcelable<CoursePackageInfo>("packageInfo")
        requireView().findViewById<TextView>(R.id.btn_gostudy).setOnClickListener {
            // A null packageInfo also makes this true, so a missing package falls through to the
            // course-id lookup.
            if(packageInfo?.buy_url.isNullOrEmpty()){
                val courseInfoId = courseInfo?.id
                // A null courseInfo passes a null id to the lookup, and the toast is shown if no
                // link comes back.
                val courseLink = getBuyLinkByCourseId(courseInfoId)
                if(courseLink.isNullOrEmpty()){
                    ToastUtil.toast(requireContext(),"\u8be5\u8bfe\u7a0b\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85~")
                }else{
                    // encodedPath places the whole link into the path without re-encoding it, and
                    // appendTokenAndUserId then adds its parameters before the URL string is
                    // built.
                    val builder = Uri.Builder().encodedPath(courseLink)
                    var rWebUrl = builder.appendTokenAndUserId().build().toString()
                    WebViewActivity.start(requireContext(),rWebUrl,true)
                }
            }else{
                val builder = Uri.Builder().encodedPath(packageInfo?.buy_url)
                var rWebUrl = builder.appendTokenAndUserId().build().toString()
                WebViewActivity.start(requireContext(),rWebUrl,true)
            }

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson_free_finish
    }

    companion object {
        @JvmStatic
        fun newInstance(courseInfo: CourseInfo?,packageInfo: CoursePackageInfo? =null, needMarginBottom:Boolean) = FreeLessonPassFragment().apply {
            arguments = Bundle().apply {
                putParcelable("packageInfo",packageInfo)
                putParcelable("lesson_courseInfo",courseInfo)
                putBoolean("needMarginBottom",needMarginBottom)
            }
        }
    }
}
