/*
 * Shows a countdown banner while a course is near its end, only for flag 2. setData takes the gap
 * between over_time and current_time and passes it to TimeUtil, which returns a unit bucket and a
 * value. It then fills the count and unit texts and picks a background drawable per bucket. A
 * click on the package button is forwarded to rechargeListener, which is read at click time and
 * may be null.
 */
package com.telrilio.english.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CheckCourseEntity
import com.telrilio.english.module.study.RechargeListener
import com.telrilio.english.utils.TimeUtil
import kotlinx.android.synthetic.main.layout_charge_remind.view.*

class ChargeRemindView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
  : FrameLayout(context, attributeSet, defStyleAttr) {

  var rechargeListener: RechargeListener? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_charge_remind, this)
    btn_package_recharge.setOnClickListener {
      rechargeListener?.onClickRecharge();
    }
  }

  fun setData(result: CheckCourseEntity, isShare: Boolean) {
    val flag = result.checkCourseTimeInfo.flag
    // Flags other than 1, 2 and 3 leave visibility and texts untouched.
    when (flag) {
      1, 3 -> visibility = View.GONE
      2 -> {
        visibility = View.VISIBLE
        tv_count_down_title.text = "获取续时套餐";
        // The difference is scaled by 1000 before TimeUtil sees it; for example, over_time 1000
        // and current_time 400 pass 600000.
        val timeEntity = TimeUtil.getTimeDistance((result.checkCourseTimeInfo.over_time - result.checkCourseTimeInfo.current_time) * 1000);
        // Types 1 and 2 each set the count, a unit label and their own background. Type 3 hides
        // the banner even though it was just made visible, and any other type keeps the old texts.
        when (timeEntity.timeType) {
          1 -> {
            count_down_time.text = "${timeEntity.value}"

            count_down_unit.text = "天"
            ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.bg_recharge_blue))
          }
          2 -> {
            count_down_time.text = "${timeEntity.value}"

            count_down_unit.text = "小时"
            ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.bg_recharge_yellow))
          }
          3 -> visibility = View.GONE
        }
      }
    }
  }
}
