/*
 * Row view for a course. init caches the cover, text and price views, and bind fills them from a
 * CourseEntity that may be null. With a null item, the text fields are cleared, the count reads
 * zero, and both the price and free views are hidden.
 */
package com.telrilio.english.module

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.module.study.CourseEntity
import com.telrilio.english.utils.loadRoundImage
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

import java.text.DecimalFormat

class HotCourseViewHolder(resId: Int, val parent: ViewGroup?) : BaseViewHolder<CourseEntity>(resId, parent) {
    lateinit var iv_cover: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_desc: TextView
    private lateinit var tv_study_num: TextView
    private lateinit var tv_free_label: TextView
    private lateinit var layout_price: View
    private lateinit var tv_course_price: TextView

    override fun init(context: Context?) {
        super.init(context)
        iv_cover = itemView.findViewById(R.id.iv_cover)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_desc = itemView.findViewById(R.id.tv_desc)
        tv_study_num = itemView.findViewById(R.id.tv_study_num)
        tv_free_label = itemView.findViewById(R.id.tv_free_label)
        layout_price = itemView.findViewById(R.id.layout_price)
        tv_course_price = itemView.findViewById(R.id.tv_course_price)
    }

    override fun bind(item: CourseEntity?, position: Int) {
        super.bind(item, position)
        val courseInfo = item?.courseInfo
        iv_cover.loadRoundImage(courseInfo?.big_image, roundRadius = R.dimen.index_image_corner)
        tv_title.text = courseInfo?.main_title
        tv_desc.text = courseInfo?.sub_title
        // The learner count is courseInfo.buyNumber plus item.courseBuyCount, each taken as 0 when
        // missing; for example, 120 and 5 produce "已有125个小伙伴加入学习".
        var s = "已有${(courseInfo?.buyNumber ?: 0L) + (item?.courseBuyCount ?: 0)}个小伙伴加入学习"
        var spannableString = SpannableString(s)
        // Colours only the number. The span starts one character after "有" and ends, exclusive, at
        // the first "个", so in "已有125个…" it covers indices 2 to 5.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#008DCB")), s.indexOf("有", startIndex = 0) + 1, s.indexOf("个", startIndex = 0), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_study_num.text = spannableString
        // An open_type of 1 shows the price, 2 shows the free label, and any other value or null
        // hides both.
        when (item?.coursePackageInfo?.open_type) {
            1 -> {
                layout_price.switchVisible(true)
                tv_free_label.switchVisible(false)
                val price = item.coursePackageInfo.package_price
                // A whole-number price drops its decimals, so 30.0 shows "30", while 29.9 goes
                // through the "#0.00" pattern and shows "29.90".
                if (price == price.toInt().toFloat()) {
                    tv_course_price.text = "${price.toInt()}"
                } else {
                    tv_course_price.text = "${DecimalFormat("#0.00").format(price)}"
                }
            }
            2 -> {
                layout_price.switchVisible(false)
                tv_free_label.switchVisible(true)
            }
            else -> {
                layout_price.switchVisible(false)
                tv_free_label.switchVisible(false)
            }
        }
    }
}
