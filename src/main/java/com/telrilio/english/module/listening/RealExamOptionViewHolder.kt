/*
 * Draws one answer option of a listening sub-question. It sets the text, picks a text color from
 * whether answers are shown and how the user's answer compares with the correct one, and selects
 * the check icon when this option's text matches the user's answer. Views are looked up once in
 * init and reused on every bind.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.widget.BaseViewHolder

class RealExamOptionViewHolder( @LayoutRes resId: Int,  parent: ViewGroup?):BaseViewHolder<Answer>(resId,parent){
    private lateinit var tv_option : TextView
    private lateinit var ic_check_real_exam : ImageView

    override fun init(context: Context?) {
        super.init(context)
        ic_check_real_exam = itemView.findViewById(R.id.ic_check_real_exam)
        tv_option = itemView.findViewById(R.id.tv_option)
    }

    fun bind(item: Answer, position: Int, rightAnswer: Answer?, yourAnswer: Answer?, showAnswer: Boolean) {
        super.bind(item, position)
        tv_option.text = item.text
        // Color rules: the correct option is green whenever a correct answer exists, the user's
        // wrong pick is red, and everything else is gray.
        if (showAnswer) {
            //rightAnswer == null 表明 这道题没有答案显示 那么就是普通 的灰色
            if (rightAnswer == null) {
                tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_second))
                //yourAnswer == null 表明这个大题 没有做代表做过或默认选项
            } else if (yourAnswer == null) {
                //如果这个选项是正确 那么就是绿色
                if (item == rightAnswer) {
                    // text_listening_right
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_listening_right))
                } else {
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_second))

                }
                //小题选的和正确一样
            } else if (rightAnswer.text == yourAnswer.text) {
                //如果这个选项是正确 那么就是绿色
                if (item == rightAnswer) {
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_listening_right))
                }  else {
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_second))
                }
                //选错啦
            } else {
                // Example with right answer B and user answer C: B is drawn green, C red, and A
                // gray.
                if (item == rightAnswer) {
                    // text_listening_right
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_listening_right))
                } else if (item == yourAnswer) {
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_listening_error))
                } else {
                    tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_second))
                    //普通
                }
            }
          //普通
        } else {
            tv_option.setTextColor(ContextCompat.getColor(context, R.color.text_second))
        }
        // This is set regardless of showAnswer, so the user's pick stays checked before answers
        // are revealed. With no user answer the left side is null, so any option with non-null
        // text is unchecked.
        ic_check_real_exam.isSelected = TextUtils.equals(yourAnswer?.text, item.text)
    }
}
