/*
 * Recycler adapter for CheckInfo items, which builds each holder from item_week_check with the
 * adapter's primaryColor (blue by default).
 */
package com.telrilio.english.module.study

import android.graphics.Color
import android.view.ViewGroup

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.CheckInfo
import com.melmemex.widget.BaseRecyclerAdapter

class WeekCheckAdapter(
    var primaryColor:Int = Color.BLUE
) : BaseRecyclerAdapter<CheckInfo, WeekCheckViewHolder>() {
  /**
   * The color is passed when a holder is created, so changing primaryColor affects only holders
   * created afterwards.
   */
  override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): WeekCheckViewHolder {
    return WeekCheckViewHolder(R.layout.item_week_check,parent,primaryColor)
  }
}
