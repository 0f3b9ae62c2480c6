/*
 * Creates holders for recent-course items and fixes each item's size when the holder is created,
 * leaving data binding to the holder.
 */
package com.telrilio.english.module

import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.english.R
import com.telrilio.english.module.study.CourseEntity
import com.jiongbull.jlog.JLog
import com.melmemex.widget.BaseRecyclerAdapter

class RecentCourseAdapter(datas: MutableList<CourseEntity>?) :
    BaseRecyclerAdapter<CourseEntity, RecentCourseViewHolder>(datas) {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): RecentCourseViewHolder {
        val holder = RecentCourseViewHolder(R.layout.item_course_recent, parent)
        // Falls back to the screen width when parent is null; for example, 1080px at density 3
        // gives 1080 - 36 * 2 = 1008px.
        var w = (parent?.width ?: ScreenUtils.getScreenWidth()) - ConvertUtils.dp2px(12F) * 2

        JLog.d("QQQ1 = ${parent?.width}    ${w}")
        // itemCount is read only when a holder is made, so holders created earlier keep their old
        // width; for example, 1080px * 0.7 gives 756px.
        if (itemCount > 1) {
            //item宽度 = 父容器宽度*0.7
            w = ((parent?.width ?: ScreenUtils.getScreenWidth()) * 0.7).toInt()
        }
        JLog.d("QQQ2 = ${parent?.height}   ${w}")
        //高度固定为 105dp
        val h = ConvertUtils.dp2px(105F)

        val lp = FrameLayout.LayoutParams(w, h)
        holder.itemView.layoutParams = lp
        return holder
    }

}
