/*
 * Shows a catalog list of LessonCatalog entries with two row layouts: level header rows and unit
 * rows. getViewType passes each item's listType to onViewHolderCreate, which picks TitleHolder or
 * ItemHolder. The holders look up their views in init and fill them in bind. Unit rows show star
 * progress as a ring plus a count, or a grey locked look with the unlock hint when the item is
 * locked.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.LessonCatalog
import com.telrilio.english.widget.RingProgressBar
import com.melmemex.utils.ViewUtils
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * Function:目录课程标题
 */
class LessonContentsAdapter : BaseRecyclerAdapter<LessonCatalog, BaseViewHolder<LessonCatalog>>() {

    /**
     * 标题
     */
    val ITEM_TITLE = 1

    /**
     * 内容
     */
    val ITEM_CONTENT = 2

    /**
     * Only viewType equal to ITEM_TITLE gets the title layout; every other value, not just
     * ITEM_CONTENT, falls through to a unit row.
     */
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseViewHolder<LessonCatalog> {
        if (viewType == ITEM_TITLE) {
            return TitleHolder(R.layout.item_lesson_contents_title, parent)
        }
        return ItemHolder(R.layout.item_lesson_contents_item, parent)
    }

    /**
     * The view type is the item's own listType, so data must use the values of ITEM_TITLE and
     * ITEM_CONTENT for rows to get the right layout.
     */
    override fun getViewType(position: Int): Int {
        val dataProvider = data[position]
        return dataProvider.listType
    }

    class TitleHolder(@LayoutRes resId: Int, parent: ViewGroup) : BaseViewHolder<LessonCatalog>(resId, parent) {

        lateinit var tv_name: TextView
        lateinit var tv_desc: TextView

        override fun init(context: Context?) {
            super.init(context)
            tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
            tv_desc = itemView.findViewById<View>(R.id.tv_desc) as TextView
        }

        /**
         * Header row for one level; the description is filled only for rows after the first.
         */
        override fun bind(item: LessonCatalog, position: Int) {
            super.bind(item, position)
            // No space is added, so a levelTitle of "2" shows as "Level2".
            tv_name.text = "Level" + item.levelTitle
            // Position is the adapter position over all rows, so only a header at position 0 loses
            // the hint; any later header keeps it.
            tv_desc.text = if (position > 0) {
                "上一个Level每个Lesson至少2颗星"
            } else null
        }
    }

    class ItemHolder : BaseViewHolder<LessonCatalog> {
        lateinit var tv_type: TextView
        lateinit var tv_progress: TextView
        lateinit var progressBar: RingProgressBar
        lateinit var iv_right: ImageView
        lateinit var iv_image_start: ImageView
        lateinit var itemContainer: View

        constructor(@LayoutRes resId: Int, parent: ViewGroup) : super(resId, parent) {
        }

        override fun init(context: Context) {
            super.init(context)
            // The unit label reuses the tv_name id from the item layout.
            tv_type = itemView.findViewById<View>(R.id.tv_name) as TextView
            tv_progress = itemView.findViewById<View>(R.id.tv_progress) as TextView
            iv_right = itemView.findViewById<View>(R.id.iv_right) as ImageView
            iv_image_start = itemView.findViewById<View>(R.id.iv_image_start) as ImageView
            progressBar = itemView.findViewById(R.id.progress_bar)
            itemContainer = itemView.findViewById(R.id.layout_item_container)

            // A white rounded background is built once per holder; bind only changes its colour
            // for the locked state.
            val drawable = GradientDrawable()
            drawable.setColor(Color.WHITE)
            drawable.cornerRadius = context.getResources().getDimension(R.dimen.catalog_cornerRadius)
            ViewCompat.setBackground(itemContainer, drawable)
        }

        override fun bind(item: LessonCatalog, position: Int) {
            super.bind(item, position)
            // A missing unitInfo shows as "Unit0".
            tv_type.text = "Unit" + (item.unitInfo?.unit ?: 0)
            val number: Int = item.starNumberInfo?.number ?: 0
            val all_number = item.starNumberInfo?.all_number ?: 0
            val progressMax = 100
            // For 5 of 12 stars the ring gets max 12 and progress 5; with no total it falls back
            // to max 100 and progress 0, so the ring shows empty.
            if (all_number > 0) {
                progressBar.max = all_number
                progressBar.progress = number

            } else {
                progressBar.max = progressMax
                progressBar.progress = 0
            }
            // Locked rows drop the star icon beside the text and show a lock instead of the arrow;
            // both branches set every view so recycled rows don't keep the other state.
            if (item.isLocked) {
                ViewUtils.changeBackgroundColor(itemContainer, Color.parseColor("#F1F1F1"))
                tv_progress.text = "上一个Unit每个Lesson至少2颗星"
                tv_progress.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                iv_right.setImageResource(R.drawable.ic_lock_small)
                iv_image_start.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contents_star_normal))
            } else {
                ViewUtils.changeBackgroundColor(itemContainer, Color.WHITE)
                // When starNumberInfo is missing this reads "0/0".
                tv_progress.text = "$number/$all_number"
                tv_progress.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_rate_active), null, null, null)
                iv_right.setImageResource(R.drawable.ic_arrow_right)
                iv_image_start.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contents_star_active))
            }
        }
    }

}
