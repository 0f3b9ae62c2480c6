/*
 * Draws one answer option. It chooses the text by wordPageType, then sets the text colour,
 * background and right-mark icon by comparing the option with the correct answer and the chosen
 * one. init finds the views and resolves three colours once, so it must run before bind. All state
 * branches set the colour, background and icon visibility, so a recycled holder keeps nothing from
 * its last item.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.Answer
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class OptionViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<Answer>(resId, parent) {
    private lateinit var textView: TextView
    private lateinit var iv_right: ImageView
    var rightTextColor: Int = 0
    var errorTextColor: Int = 0
    var normalTextColor: Int = 0

    /**
     * Resolves the text colours once per holder, so bind does not look them up on every call.
     */
    override fun init(ctx: Context?) {
        super.init(ctx)
        textView = itemView.findViewById(R.id.tv_option_learn_word)
        iv_right = itemView.findViewById(R.id.iv_right)
        rightTextColor = ContextCompat.getColor(context, R.color.text_listening_right)
        errorTextColor = ContextCompat.getColor(context, R.color.text_listening_error)
        normalTextColor = ContextCompat.getColor(context, R.color.text_second)
    }

    /**
     * @param yourAnswer 你自己的答案，如果是nul，代表你的默认答案
     */
    fun bind(answer: Answer, position: Int, rightAnswer: Answer?, yourAnswer: Answer?, wordPageType: Int?) {
        super.bind(answer, position)
        // For type 2, explains is read as a JSON string array and at most its first two entries
        // are shown, one per line; for example ["a","b","c"] shows "a" and "b".
        if (wordPageType != null && wordPageType == 2) {
            val jsonString = answer.explains
            if (jsonString.isNullOrEmpty()) {
                textView.text = answer.explains
            } else {
                var temp: ArrayList<String>? = null
                // A JsonSyntaxException leaves temp null, so explains that are not valid JSON fall
                // back to the raw string below.
                try {
                    temp = Gson().fromJson<ArrayList<String>>(answer.explains, object : TypeToken<ArrayList<String>>() {}.type)
                } catch (e: JsonSyntaxException) {

                }
                // An empty parsed array also falls back to the raw explains text.
                if (temp.isNullOrEmpty()) {
                    textView.text = answer.explains
                } else {
                    val size = if (temp.size <= 2) temp.size else 2
                    textView.text = TextUtils.join("\n", temp.subList(0, size))
                }
            }
        } else if (wordPageType != null && wordPageType == 3) {
            textView.text = answer.text
        } else {
            textView.text = answer.text
        }
        // The right/wrong styling applies only when both the correct and chosen answers are known;
        // otherwise the else branch draws the option in its plain state.
        if (rightAnswer != null && yourAnswer != null) {
            // On a correct choice, only the right option gets the right colour and background, and
            // the right-mark icon stays hidden.
            if (rightAnswer == yourAnswer) {
                switchVisible(iv_right, false)
                if (answer == rightAnswer) {
                    textView.setTextColor(rightTextColor)
                    ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_right))
                } else {
                    textView.setTextColor(normalTextColor)
                    ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_normal))
                }
            } else {
                // On a wrong choice, the correct option gets the right colour with the icon on a
                // normal background, and the chosen option gets the error colour and background.
                if (answer == rightAnswer) {
                    textView.setTextColor(rightTextColor)
                    ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_normal))
                    switchVisible(iv_right, true)
                } else if (answer == yourAnswer) {
                    textView.setTextColor(errorTextColor)
                    ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_error))
                    switchVisible(iv_right, false)
                } else {
                    textView.setTextColor(normalTextColor)
                    ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_normal))
                    switchVisible(iv_right, false)
                }
            }
        } else {
            textView.setTextColor(normalTextColor)
            switchVisible(iv_right, false)
            ViewCompat.setBackground(itemView, ContextCompat.getDrawable(context, R.drawable.bg_option_learn_word_normal))
        }
    }
}
