/*
 * Fills a catalog row for one course entity and marks it as the current course when its course id
 * equals the id of a separately passed CourseInfo. init must run before bind, because bind writes
 * to the three views that init looks up.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.melmemex.widget.BaseViewHolder

class CatalogCourseViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) :
    BaseViewHolder<CourseEntity>(resId, parent) {

    lateinit var tv_course_name: TextView
    lateinit var tv_course_learning: TextView
    lateinit var checkbox: ImageView

    override fun init(context: Context?) {
        super.init(context)
        tv_course_name = itemView.findViewById(R.id.tv_course_name)
        tv_course_learning = itemView.findViewById(R.id.tv_course_learning)
        checkbox = itemView.findViewById(R.id.checkbox)
    }

    fun bind(item: CourseEntity?, position: Int, courseInfo: CourseInfo?) {
        super.bind(item, position)
        tv_course_name.text = item?.courseInfo?.title
        val integer = courseInfo?.id
        val id = item?.courseInfo?.id
        // Both ids are nullable, so when the passed CourseInfo and the item's course (or both ids)
        // are null, they compare equal and the row is still marked selected with the learning
        // label shown.
        if (integer == id) {
            checkbox.isSelected = true
            tv_course_learning.visibility = View.VISIBLE
        } else {
            checkbox.isSelected = false
            tv_course_learning.visibility = View.GONE
        }
    }

}
