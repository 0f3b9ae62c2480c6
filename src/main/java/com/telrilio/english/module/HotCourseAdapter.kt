/*
 * Recycler adapter for CourseEntity items with a single row type: every row is a
 * HotCourseViewHolder inflating item_course_hot.
 */
package com.telrilio.english.module

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.study.CourseEntity
import com.melmemex.widget.BaseRecyclerAdapter

class HotCourseAdapter : BaseRecyclerAdapter<CourseEntity, HotCourseViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): HotCourseViewHolder {
        return HotCourseViewHolder(R.layout.item_course_hot, parent)
    }
}
