/*
 * Shows a course's expiry date and a recharge button from a CheckCourseEntity, in one of two
 * layouts chosen at construction time. The init block reads a boolean styleable attribute,
 * inflates the matching layout into this frame, and wires the button to rechargeListener. setData
 * then hides the view on null input, or fills the date text and the button label according to the
 * flag.
 */
package com.telrilio.english.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.study.RechargeListener
import com.melmemex.utils.DataFormatUtil
import kotlinx.android.synthetic.main.layout_charge_info.view.*

class ChargeInfoView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
  : FrameLayout(context, attributeSet, defStyleAttr) {

  var rechargeListener: RechargeListener? = null

  init {
    val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ChargeInfoView);
    // Index 0 of R.styleable.ChargeInfoView defaults to false, so the plain layout is used when
    // the attribute is absent.
    val isLesson = typedArray.getBoolean(0, false)
    typedArray.recycle()
    val res = if (isLesson) R.layout.layout_charge_info_lesson else R.layout.layout_charge_info
    // Both layouts need btn_recharge and tv_expiry_date ids, since the synthetic lookups here and
    // in setData resolve against whichever one was inflated.
    LayoutInflater.from(context).inflate(res, this)
    btn_recharge.setOnClickListener {
      rechargeListener?.onClickRecharge()
    }
  }

  fun setData(result: CheckCourseEntity?) {
    if (result == null) {
      visibility = View.GONE
      return
    }
    visibility = View.VISIBLE
    // Flags 1 and 2 share the renewal label and the end date, and 3 gets the expired message; any
    // other flag only makes the view visible and keeps the previous texts.
    when (result.checkCourseTimeInfo.flag) {
      1, 2 -> {
        btn_recharge.text = "查看续费"
        tv_expiry_date.text = "课程有效期至:${DataFormatUtil.formatUnixTime(result.checkCourseTimeInfo.over_time, "yyyy-MM-dd")} "
      }
      3 -> {
        tv_expiry_date.text = "您的课程已在${DataFormatUtil.formatUnixTime(result.checkCourseTimeInfo.over_time, "yyyy-MM-dd")}过期"
        btn_recharge.text = "点击购买"
      }
    }
  }
}
