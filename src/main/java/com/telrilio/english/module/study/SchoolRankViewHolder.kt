/*
 * Binds one row of a school ranking list. After the base setup, init looks up the row's views
 * once, and bind or a direct bindData call fills them. bind turns the zero-based position into a
 * one-based rank and always uses the light style with the own-school label off. bindData sets
 * every colour, the background and the rank display in both branches, so nothing from an earlier
 * bind is left on the row.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.RankInfo
import com.melmemex.utils.switchVisible

class SchoolRankViewHolder : BaseRankViewHolder {
    private lateinit var tv_rank_image: ImageView
    private lateinit var tv_rank_num: TextView
    private lateinit var tv_school_name: TextView
    private lateinit var tv_learned_num: TextView
    private lateinit var tv_learn_unit: TextView
    private lateinit var tv_my_school: TextView

    constructor(resId: Int, parent: ViewGroup?) : super(resId, parent)

    constructor(view: View) : super(view)

    override fun init(context: Context) {
        // The base init runs first, so itemView is ready before the child views are looked up.
        super.init(context)
        tv_rank_image = itemView.findViewById(R.id.tv_rank_image)
        tv_rank_num = itemView.findViewById(R.id.tv_rank_num)
        tv_school_name = itemView.findViewById(R.id.tv_school_name)
        tv_learned_num = itemView.findViewById(R.id.tv_learned_num)
        tv_learn_unit = itemView.findViewById(R.id.tv_learn_unit)
        tv_my_school = itemView.findViewById(R.id.tv_my_school)
    }

    override fun bind(item: RankInfo, position: Int, rankType: RankType) {
        super.bind(item, position)
        // Position 0 becomes rank 1, which shows a medal; position 3 becomes rank 4, which shows
        // the number "4".
        bindData(context, item, position + 1, false, false)
    }

    /**
     * darkStyle swaps the white background and normal text colours for a drawable background and
     * white or white_70 text; isMe feeds the own-school label.
     */
    fun bindData(
        context: Context,
        item: RankInfo,
        rankNum: Int,
        darkStyle: Boolean,
        isMe: Boolean
    ) {
        ViewCompat.setBackground(
            itemView, if (darkStyle) {
                ContextCompat.getDrawable(context, R.drawable.bg_button_login_normal)
            } else {
                ColorDrawable(Color.WHITE)
            }
        )
        tv_school_name.setTextColor(
            if (darkStyle) {
                ContextCompat.getColor(context, R.color.white)
            } else {
                ContextCompat.getColor(context, R.color.title)
            }
        )
        tv_learn_unit.setTextColor(
            if (darkStyle) {
                ContextCompat.getColor(context, R.color.white)
            } else {
                ContextCompat.getColor(context, R.color.text_third)
            }
        )
        tv_learned_num.setTextColor(
            if (darkStyle) {
                ContextCompat.getColor(context, R.color.white)
            } else {
                ContextCompat.getColor(context, R.color.blue_dark)
            }
        )
        tv_learned_num.setTextColor(
            if (darkStyle) {
                ContextCompat.getColor(context, R.color.white)
            } else {
                ContextCompat.getColor(context, R.color.blue_dark)
            }
        )
        tv_my_school.setTextColor(
            if (darkStyle) {
                ContextCompat.getColor(context, R.color.white_70)
            } else {
                ContextCompat.getColor(context, R.color.white)
            }
        )
        tv_my_school.switchVisible(isMe)
        // The top three ranks show a medal image instead of the number
        if (rankNum == 1 || rankNum == 2 || rankNum == 3) {
            tv_rank_image.visibility = View.VISIBLE
            tv_rank_image.setImageDrawable(RankUtils.getDrawableByRank(context, rankNum))
            tv_rank_num.visibility = View.GONE
        } else {
            // The image is made INVISIBLE, not GONE, so it keeps its layout space, and its
            // drawable is cleared so no medal from an earlier bind remains.
            tv_rank_image.visibility = View.INVISIBLE
            tv_rank_image.setImageDrawable(null)
            tv_rank_num.visibility = View.VISIBLE
            tv_rank_num.text = "$rankNum"
            with(tv_rank_num) {
                setTextColor(
                    if (darkStyle) {
                        ContextCompat.getColor(context, R.color.white)
                    } else {
                        ContextCompat.getColor(context, R.color.text_second)
                    }
                )
            }
        }
        // TextUtils.isEmpty is true for both null and "", so a missing kingRankInfo or a blank
        // title shows the fixed fallback text.
        tv_school_name.text = if (TextUtils.isEmpty(item.kingRankInfo?.title)) {
            "学校名称为空"
        } else {
            item.kingRankInfo?.title
        }
        // If kingRankInfo or words_num is null, the count shows "0".
        tv_learned_num.text = "${item.kingRankInfo?.words_num ?: 0}"
    }
}
