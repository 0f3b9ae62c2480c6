/*
 * Binds one row of a school ranking: a RankInfo's school title, its words count, and a rank shown
 * either as a medal image for the top three or as a plain number. bind turns the adapter's
 * zero-based position into a one-based rank and always uses the light style without the "my
 * school" marker. bindData can also be called directly with a dark style or with the marker shown.
 * init must run first, because bindData writes to the lateinit views that init fills.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.module.study.RankUtils
import com.telrilio.english.module.study.bean.RankInfo
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class MainSchoolRankViewHolder : BaseViewHolder<RankInfo> {

    constructor(view: View) : super(view)
    constructor(resId: Int, parent: ViewGroup?) : super(resId, parent)

    /**
     * These lateinit views are assigned in init; touching them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tv_rank_image: ImageView
    private lateinit var tv_rank_num: TextView
    private lateinit var tv_school_name: TextView
    private lateinit var tv_learned_num: TextView
    private lateinit var tv_learn_unit: TextView
    private lateinit var tv_my_school: TextView

    override fun init(context: Context) {
        super.init(context)
        tv_rank_image = itemView.findViewById(R.id.tv_rank_image)
        tv_rank_num = itemView.findViewById(R.id.tv_rank_num)
        tv_school_name = itemView.findViewById(R.id.tv_school_name)
        tv_learned_num = itemView.findViewById(R.id.tv_learned_num)
        tv_learn_unit = itemView.findViewById(R.id.tv_learn_unit)
        tv_my_school = itemView.findViewById(R.id.tv_my_school)
    }

    /**
     * The adapter position is offset by one, so position 0 becomes rank 1 and gets the first medal
     * image.
     */
    override fun bind(item: RankInfo, position: Int) {
        super.bind(item, position)
        val context = context

        bindData(context, item, position + 1, false, false)
    }

    /**
     * With darkStyle, every text color becomes white; otherwise each view gets its own palette
     * color. With isMe, the my-school label is shown.
     */
    fun bindData(context: Context, item: RankInfo, rankNum: Int, darkStyle: Boolean, isMe: Boolean) {
        val blue = ContextCompat.getColor(context, R.color.blue_dark)

        tv_school_name.setTextColor(if (darkStyle) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.title))
        tv_learn_unit.setTextColor(if (darkStyle) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_third))
        tv_learned_num.setTextColor(if (darkStyle) ContextCompat.getColor(context, R.color.white) else blue)
        tv_learned_num.setTextColor(if (darkStyle) ContextCompat.getColor(context, R.color.white) else blue)

        tv_my_school.switchVisible(isMe)

        // For ranks 1 to 3, the image comes from RankUtils and the number is GONE. For example,
        // rank 4 hides the image and shows "4".
        when (rankNum) {
            1, 2, 3 -> {
                with(tv_rank_image) {
                    visibility = View.VISIBLE
                    setImageDrawable(RankUtils.getDrawableByRank(context, rankNum))
                }
                tv_rank_num.visibility = View.GONE
            }
            else -> {
                with(tv_rank_image) {
                    // INVISIBLE keeps the image's space in the layout. Clearing the drawable stops
                    // a recycled holder from showing an earlier row's medal.
                    visibility = View.INVISIBLE
                    setImageDrawable(null)
                }
                with(tv_rank_num) {
                    visibility = View.VISIBLE
                    text = rankNum.toString()
                    setTextColor(if (darkStyle) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_second))
                }
            }
        }


        // The let has no safe call, so a null title also reaches the block. A null or empty title
        // shows the fixed placeholder text instead.
        tv_school_name.text = item.kingRankInfo?.title.let {
            if (it.isNullOrEmpty()) {
                "学校名称为空"
            } else {
                it
            }
        }
        // A missing kingRankInfo or words_num shows "0".
        tv_learned_num.text = (item.kingRankInfo?.words_num ?: 0).toString()
    }
}
