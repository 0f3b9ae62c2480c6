/*
 * Supplies the study course list; every row, regardless of view type, is a CourseViewHolder
 * inflated from the item_course layout.
 */
package com.telrilio.english.module.study

import android.view.ViewGroup

import com.telrilio.english.R
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * @Package:    com.telrilio.english.module.study
 * @Description: 学习-课程列表-列表
 */
class CourseAdapter : BaseRecyclerAdapter<CourseEntity, CourseViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): CourseViewHolder {
        return CourseViewHolder(R.layout.item_course, parent)
    }
}
