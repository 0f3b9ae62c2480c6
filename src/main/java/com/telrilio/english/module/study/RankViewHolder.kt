/*
 * Binds one row of a ranking list. init looks up the row's views and builds the border colours for
 * the top three, so it must run before bind or bindData touches the lateinit fields. bind turns
 * the zero-based position into a rank number and always uses the light, non-"me" style. bindData
 * sets colours by darkStyle. It shows a medal image for ranks 1 to 3 and the plain number
 * otherwise, then fills in the avatar, the name, and a value with its unit chosen by rankType.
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
import com.telrilio.english.utils.getStudyTime
import com.telrilio.english.utils.loadHeadImg
import com.melmemex.utils.switchVisible

import de.hdodenhof.circleimageview.CircleImageView

class RankViewHolder : BaseRankViewHolder {
    private lateinit var tv_rank_image: ImageView
    private lateinit var tv_rank_num: TextView
    private lateinit var tv_user_name: TextView
    private lateinit var iv_headImg: CircleImageView
    private lateinit var tv_learn_time: TextView
    private lateinit var tv_learn_unit: TextView

    private lateinit var tv_me: TextView
    /**
     * Holds one pair of border colours per podium rank, looked up by rankNum - 1 and passed as the
     * two arguments of setBorderColors.
     */
    private lateinit var borderColorList: ArrayList<Array<Int>>

    constructor(
        resId: Int,
        parent: ViewGroup?
    ) : super(resId, parent)

    constructor(view: View) : super(view)

    override fun init(context: Context) {
        super.init(context)
        tv_rank_image = itemView.findViewById(R.id.tv_rank_image)
        tv_rank_num = itemView.findViewById(R.id.tv_rank_num)
        tv_user_name = itemView.findViewById(R.id.tv_user_name)
        iv_headImg = itemView.findViewById(R.id.iv_headImg)
        tv_learn_time = itemView.findViewById(R.id.tv_learn_time)
        tv_learn_unit = itemView.findViewById(R.id.tv_learn_unit)

        tv_me = itemView.findViewById(R.id.tv_me)



        // The order is significant: index 0 styles rank 1, index 1 rank 2 and index 2 rank 3.
        borderColorList = arrayListOf(
                arrayOf(Color.parseColor("#FFE661"), Color.parseColor("#FEBE32")),
                arrayOf(Color.parseColor("#D2F4F5"), Color.parseColor("#A0BABB")),
                arrayOf(Color.parseColor("#FFCBB1"), Color.parseColor("#FBA985"))
        )
    }

    /**
     * Position 0 is shown as rank 1, and darkStyle and isMe are both passed as false here.
     */
    override fun bind(item: RankInfo, position: Int, rankType: RankType) {
        super.bind(item, position)
        val context = getContext()
        bindData(context, rankType, item, position + 1, false, false)
    }

    /**
     * Can be called directly with any rank number, style and "me" flag. Every view it styles is
     * set again on each call, so a recycled row does not keep the look of an earlier row.
     */
    fun bindData(
            context: Context,
            rankType: RankType,
            item: RankInfo,
            rankNum: Int,
            darkStyle: Boolean,
            isMe: Boolean
    ) {
        // In dark style this single colour is used for both avatar border colours, whatever the
        // rank.
        val rankHeaderBorder = ContextCompat.getColor(
                context,
                R.color.rank_header_border
        )
        // Dark style uses a drawable as the row background; light style uses plain white.
        ViewCompat.setBackground(
                itemView,
                if (darkStyle) ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_button_login_normal
                ) else ColorDrawable(Color.WHITE)
        )
        tv_user_name.setTextColor(
                if (darkStyle) ContextCompat.getColor(
                        context,
                        R.color.white
                ) else ContextCompat.getColor(context, R.color.title)
        )
        tv_learn_time.setTextColor(
                if (darkStyle) ContextCompat.getColor(
                        context,
                        R.color.white
                ) else ContextCompat.getColor(context, R.color.colorPrimary)
        )
        tv_learn_unit.setTextColor(
                if (darkStyle) ContextCompat.getColor(
                        context,
                        R.color.white
                ) else ContextCompat.getColor(context, R.color.text_third)
        )
        tv_me.switchVisible(isMe)

        // Only ranks 1, 2 and 3 take the medal path; any other value, including 0 or a negative
        // number, is shown as text.
        when (rankNum) {
            1, 2, 3 -> {
                if (darkStyle) {
                    iv_headImg.setBorderColors(rankHeaderBorder, rankHeaderBorder)
                } else {
                    // rankNum 1..3 maps to indices 0..2; for example, rank 2 uses
                    // borderColorList[1].
                    val borderColors = borderColorList[rankNum - 1]
                    iv_headImg.setBorderColors(
                            borderColors[0],
                            borderColors[1]
                    )
                }

                tv_rank_image.visibility = View.VISIBLE
                // RankUtils supplies the medal drawable for this rank number, and the number text
                // is hidden in its place.
                tv_rank_image.setImageDrawable(RankUtils.getDrawableByRank(context, rankNum))
                tv_rank_num.visibility = View.GONE
            }
            else -> {
                if (darkStyle) {
                    iv_headImg.setBorderColors(rankHeaderBorder, rankHeaderBorder)
                } else {
                    iv_headImg.setBorderColors(
                            Color.WHITE,
                            Color.WHITE
                    )
                }
                // INVISIBLE keeps the image's layout space while it is hidden, and clearing the
                // drawable removes any medal left from an earlier bind.
                tv_rank_image.visibility = View.INVISIBLE
                tv_rank_image.setImageDrawable(null)
                tv_rank_num.visibility = View.VISIBLE
                tv_rank_num.text = rankNum.toString()
                tv_rank_num.setTextColor(
                        if (darkStyle) ContextCompat.getColor(
                                context,
                                R.color.white
                        ) else ContextCompat.getColor(context, R.color.text_second)
                )
            }
        }


        // If userInfo is null, loadHeadImg receives a null avatar.
        iv_headImg.loadHeadImg(item.userInfo?.avatar)
        val nickName = item.userInfo?.nickname
        // A null or empty nickname is replaced by placeholder text.
        tv_user_name.text = if (TextUtils.isEmpty(nickName)) "昵称为空" else nickName
        // Chooses the number and its unit from rankType; SCHOOL_WORD and UNKNOWN fall through to
        // the branch that clears both.
        when (rankType) {
            RankType.TODAY -> {
                // A missing study record is passed to getStudyTime as 0.
                tv_learn_time.text = (getStudyTime(item.studyrankInfo?.time ?: 0)).toString()
                tv_learn_unit.text = "分钟"
            }
            RankType.TOTAL_DAY -> {
                // A missing card record shows as 0 days.
                tv_learn_time.text = (item.cardrankInfo?.days ?: 0).toString()
                tv_learn_unit.text = "天"
            }
            RankType.TOTAL_TIME -> {
                val studyTime = item.studyrankInfo?.time ?: 0L
                // from 999 minutes on, show whole hours instead
                if (studyTime >= 999 * 60) {
                    tv_learn_time.text = (studyTime / 3600).toString()
                    tv_learn_unit.text = "小时"
                } else {
                    tv_learn_time.text = (getStudyTime(studyTime)).toString()
                    tv_learn_unit.text = "分钟"
                }

            }
            else -> {
                // Setting the text to null clears any value left from an earlier bind.
                tv_learn_time.text = null
                tv_learn_unit.text = null
            }
        }
    }
}
