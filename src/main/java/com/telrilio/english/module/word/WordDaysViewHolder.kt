/*
 * Wheel row holder that writes a Long day count into one TextView and gives that same view to the
 * wheel as its centre view.
 */
package com.telrilio.english.module.word

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.telrilio.english.R
import com.dorlaria.wheelview.adapters.ViewHolder

class WordDaysViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : ViewHolder<Long>(parent, resId) {

    private lateinit var textView: TextView

    override fun init(view: View) {
        super.init(view)
        // init must run before bind, because textView is lateinit and bind writes to it.
        textView = view.findViewById(R.id.textView)
    }

    override fun bind(item: Long?, position: Int, isCurrent: Boolean) {
        super.bind(item, position, isCurrent)
        // The value is followed by the 天 suffix, so 7 is shown as "7天".
        textView.text = "${item}天"
    }

    override fun getCenterView(): View {
        return textView
    }
}
