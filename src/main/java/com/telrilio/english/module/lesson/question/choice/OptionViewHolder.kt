/*
 * Inflates one choice-question option, either a text layout or an audio layout chosen by
 * optionType. It gives the option's TextView the matching background from Utils. The view is
 * inflated without being attached, so the caller must add it to viewGroup.
 */
package com.telrilio.english.module.lesson.question.choice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.lesson.question.Utils

class OptionViewHolder(val context: Context?, viewGroup: ViewGroup, optionType: Int) {

    lateinit var view: View
        private set
    lateinit var textView: TextView
        private set
    val optionType: Int

    init {
        this.optionType = optionType
        // 1: text option, 2: audio option
        when (optionType) {
            1 -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_choice_text, viewGroup, false)
                textView = view.findViewById(R.id.textView)
                ViewCompat.setBackground(textView, Utils.getTextOptionBackground(context))
            }
            2 -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_choice_audio, viewGroup, false)
                textView = view.findViewById(R.id.textView)
                ViewCompat.setBackground(textView, Utils.getAudioOptionBackground(context))
            }
        }
    }

}
