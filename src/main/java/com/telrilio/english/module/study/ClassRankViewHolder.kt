/*
 * Draws one of the top three entries of the class ranking: an avatar with a two-color border, a
 * crown image and a nickname. init reads the colors and dimension resources once and caches the
 * views. bind then picks the border pair, avatar size, crown drawable and crown circle radius from
 * the adapter position. Only positions 0, 1 and 2 have border colors, so the holder serves a list
 * of at most three rows.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.RankInfo
import com.telrilio.english.utils.loadHeadImg
import com.melmemex.widget.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

/**
 * @Package: com.telrilio.english.module.study
 * @Description: 排行榜--班级排名--列表--ViewHolder
 */
class ClassRankViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) :
    BaseViewHolder<RankInfo>(resId, parent) {

    /**
     * Radius for the crown's ConstraintLayout circle constraint, in pixels truncated from a
     * dimension resource; the large value goes with the large avatar.
     */
    private var normalCircleRadius = 0
    private var largeCircleRadius = 0
    /**
     * Avatar side lengths in pixels; bind applies each one to both width and height, so the avatar
     * stays square.
     */
    private var normal_height = 0
    private var large_height = 0
    private lateinit var iv_avatar: CircleImageView
    private lateinit var iv_rank_crown: ImageView
    private lateinit var tv_user_name: TextView

    /**
     * One pair of border colors per rank position, read in bind by the raw adapter position.
     */
    private lateinit var borderColorList: ArrayList<Array<Int>>

    override fun init(context: Context) {
        super.init(context)
        borderColorList = arrayListOf(
            arrayOf(
                Color.parseColor("#D2F4F5"),
                Color.parseColor("#A0BABB")
            ),
            arrayOf(
                Color.parseColor("#FFE661"),
                Color.parseColor("#FEBE32")
            ),
            arrayOf(
                Color.parseColor("#FFCBB1"),
                Color.parseColor("#FBA985")
            )
        )
        normalCircleRadius =
            context.resources.getDimension(R.dimen.rank_crown_normal_circleRadius)
                .toInt()
        largeCircleRadius =
            context.resources.getDimension(R.dimen.rank_crown_large_circleRadius).toInt()
        iv_avatar = itemView.findViewById(R.id.iv_avatar)
        iv_rank_crown = itemView.findViewById(R.id.iv_rank_crown)
        tv_user_name = itemView.findViewById(R.id.tv_user_name)
        normal_height = context.resources.getDimension(R.dimen.rank_head_img_normal_height).toInt()
        large_height = context.resources.getDimension(R.dimen.rank_head_img_large_height).toInt()
    }

    override fun bind(item: RankInfo?, position: Int) {
        super.bind(item, position)
        // These are the views' live layout params, edited in place rather than replaced.
        val layoutParams = iv_avatar.layoutParams as ConstraintLayout.LayoutParams
        val crownLayoutParams = iv_rank_crown.layoutParams as ConstraintLayout.LayoutParams
        // Any position above 2 has no entry here and throws IndexOutOfBoundsException, so the list
        // must hold three rows or fewer.
        val colorArray = borderColorList[position]
        iv_avatar.setBorderColors(colorArray[0], colorArray[1])
        // Position 1 gets the large avatar, the large radius and the crown drawable named first.
        // Positions 0 and 2 share the normal size and radius and differ only in crown drawable.
        when (position) {
            0 -> {
                layoutParams.width = normal_height
                layoutParams.height = normal_height
                iv_rank_crown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_crown_second))
                crownLayoutParams.circleRadius = normalCircleRadius
            }
            1 -> {
                layoutParams.width = large_height
                layoutParams.height = large_height
                iv_rank_crown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_crown_first))
                crownLayoutParams.circleRadius = largeCircleRadius
            }
            2 -> {
                layoutParams.width = normal_height
                layoutParams.height = normal_height
                iv_rank_crown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_crown_third))
                crownLayoutParams.circleRadius = normalCircleRadius
            }
        }
        iv_avatar.loadHeadImg(item?.userInfo?.avatar)
        // A missing item shows one placeholder text, and a null or empty nickname shows another,
        // so the name view never keeps text left over from a recycled row.
        if (item != null) {
            val sequence: CharSequence? = item.userInfo?.nickname
            tv_user_name.text = if (TextUtils.isEmpty(sequence)) "昵称为空" else sequence
        } else {
            tv_user_name.text = "暂无"
        }
    }


}
