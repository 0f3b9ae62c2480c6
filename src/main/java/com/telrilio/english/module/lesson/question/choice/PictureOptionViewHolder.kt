/*
 * Inflates one picture option for a choice question without attaching it. It keeps the image view
 * and the layout_right_mask view for the caller to fill and show.
 */
package com.telrilio.english.module.lesson.question.choice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.telrilio.english.R

class PictureOptionViewHolder (val context: Context?, viewGroup: ViewGroup) {

    lateinit var view: View
        private set
    lateinit var iv_option: ImageView
        private set

    lateinit var layout_right_mask: View
        private set

    init {
        view = LayoutInflater.from(context).inflate(R.layout.item_choice_picture_option, viewGroup, false)
        iv_option = view.findViewById(R.id.iv_option)
        layout_right_mask = view.findViewById(R.id.layout_right_mask)
    }
}
