/*
 * Holds the cover, title and subtitle views of one recent-course item: init looks them up once,
 * and bind then fills them from the item's courseInfo.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.module.study.CourseEntity
import com.telrilio.english.utils.loadRoundImage
import com.melmemex.widget.BaseViewHolder

class RecentCourseViewHolder(resId: Int, val parent: ViewGroup?) :
    BaseViewHolder<CourseEntity>(resId, parent) {
    /**
     * Assigned in init, so it must not be used before init runs.
     */
    lateinit var iv_cover: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_desc: TextView
    override fun init(context: Context?) {
        super.init(context)
        iv_cover = itemView.findViewById(R.id.iv_cover)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_desc = itemView.findViewById(R.id.tv_desc)
    }

    override fun bind(item: CourseEntity?, position: Int) {
        super.bind(item, position)
        // A null item or courseInfo makes course null, so the image gets a null source and both
        // texts are set to null, which shows them empty instead of keeping old values.
        val course = item?.courseInfo
        iv_cover.loadRoundImage(course?.small_image, roundRadius = R.dimen.index_image_corner)
        tv_title.text = course?.main_title
        tv_desc.text = course?.sub_title
    }
}
