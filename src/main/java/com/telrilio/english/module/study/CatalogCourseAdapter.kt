/*
 * Adapter for the course catalog list. Each CourseEntity row is bound through
 * CatalogCourseViewHolder together with courseInfo, the currently selected course. Callers update
 * courseInfo and then call notifyDataSetChanged to rebind the rows.
 */
package com.telrilio.english.module.study

import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.melmemex.widget.BaseRecyclerAdapter

class CatalogCourseAdapter(var courseInfo: CourseInfo? = null) : BaseRecyclerAdapter<CourseEntity, CatalogCourseViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): CatalogCourseViewHolder {
        return CatalogCourseViewHolder(R.layout.item_catalog_course, parent);
    }

    override fun onViewHolderBind(holder: CatalogCourseViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, courseInfo)
    }

}
