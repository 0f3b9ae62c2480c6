/*
 * Builds a detached share poster for word check-in results. The constructor inflates the layout
 * and caches its views. Then init(shareData) fills in the counts, avatar, nickname and mastery
 * label and rearranges the name's constraints, while setQcodeImage sets the QR image separately.
 * Callers get the poster view and its images through the getters.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.word.bean.WordCheckInData
import com.telrilio.english.utils.loadHeadImg
import com.melmemex.utils.switchVisible

class WordSharePosterViewHolder(context: Context) {

    /**
     * Inflated with a null parent, so the view belongs to no hierarchy until a caller places or
     * measures it.
     */
    private val sharePosterView: View = LayoutInflater.from(context).inflate(R.layout.layout_word_checkin_share, null)


    private val tv_total_word_num: TextView
    private val tv_check_in_days: TextView
    private val tv_today_learn_num: TextView
    private val tv_user_label: TextView
    private val tv_name: TextView
    private val iv_avatar: ImageView
    private val iv_qrcode: ImageView
    private val iv_poster: ImageView

    init {

        tv_total_word_num = sharePosterView.findViewById(R.id.tv_total_word_num)
        tv_check_in_days = sharePosterView.findViewById(R.id.tv_check_in_days)
        tv_today_learn_num = sharePosterView.findViewById(R.id.tv_today_learn_num)
        tv_user_label = sharePosterView.findViewById(R.id.tv_user_label)
        tv_name = sharePosterView.findViewById(R.id.tv_name)
        iv_avatar = sharePosterView.findViewById(R.id.iv_avatar)
        iv_qrcode = sharePosterView.findViewById(R.id.iv_qrcode)
        iv_poster = sharePosterView.findViewById(R.id.iv_poster)
    }

    fun init(shareData : ResultShareData?) {
        val wordCheckInData = shareData?.wordCheckInData

        // Missing share data or check-in data counts as zero. This one value decides the label's
        // visibility, the label's text and the name's top margin.
        val mem = wordCheckInData?.memorizedWords ?: 0L

        //已掌握单词数
        tv_total_word_num.text = mem.toString()

        //#打卡几天
        tv_check_in_days.text = (wordCheckInData?.learnedDay ?: 0L).toString()
        //#今日学习多少words
        tv_today_learn_num.text = (wordCheckInData?.todayLearned ?: 0L).toString()

        val avatar = shareData?.userInfo?.avatar
        iv_avatar.loadHeadImg(avatar)

        val nickname = shareData?.userInfo?.nickname

        // A null or empty nickname is replaced by a fixed placeholder string before its width is
        // measured below.
        tv_name.text  = if (nickname.isNullOrEmpty()) "昵称为空" else nickname


        val showLabel = mem >= 100

        //#用lable判断
        tv_user_label.switchVisible(showLabel )

        val layoutParams = tv_name.layoutParams as ConstraintLayout.LayoutParams

        // The measured text width in pixels picks the layout. A name wider than 170 is
        // right-aligned and stretched, with width 0 meaning match constraints, between
        // tv_total_word_num_unit and the avatar's right edge. A narrower name wraps its content
        // and is centred under the avatar.
        if(tv_name.paint.measureText(tv_name.text.toString()) > 170) {
            tv_name.gravity = Gravity.END
            layoutParams.width = 0
            layoutParams.leftToRight = R.id.tv_total_word_num_unit
            layoutParams.rightToRight = R.id.iv_avatar
            layoutParams.leftMargin = 30

        } else {
            tv_name.gravity = Gravity.CENTER
            // WindowManager.LayoutParams.WRAP_CONTENT is inherited from ViewGroup.LayoutParams and
            // has the same value, so it works for these params.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.leftToLeft = R.id.iv_avatar
            layoutParams.rightToRight = R.id.iv_avatar
            layoutParams.leftMargin = 0
        }

        // For example, mem = 250 shows the label, so the name's top margin is 50; mem = 40 hides
        // it and uses 12.
        layoutParams.topMargin = if(showLabel) 50 else 12

        // Assigning the params back makes the view apply the changed constraints and margins.
        tv_name.layoutParams = layoutParams


        // The tiers follow mem: 0 to 99 gives an empty string, since the label is hidden then
        // anyway; 100 to 999, 1000 to 9999 and anything above each get their own text. For
        // example, 1500 selects the third branch.
        tv_user_label.text = when(mem) {
            in 0L..99L -> ""
            in 100L..999L -> "百词长"
            in 1000L..9999L -> "千屠王"
            else -> "万词王"
        }

    }

    fun getPosterImageView(): ImageView = iv_poster

    fun getPosterView(): View = sharePosterView

    fun setQcodeImage(bitmap: Bitmap) {
        iv_qrcode.setImageBitmap(bitmap)
    }

    /**
     * Returns whatever the QR view currently holds, which may be null.
     */
    fun getQcodeImage(): Drawable? = iv_qrcode.drawable



}
