/*
 * Wheel item holder that shows a count followed by 个 and reveals a recommendation label only for
 * the value 50. The init step must run before bind because both text views are lateinit and are
 * looked up there.
 */
package com.telrilio.english.module.word

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.telrilio.english.R
import com.dorlaria.wheelview.adapters.ViewHolder

class WordTextViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : ViewHolder<Long>(parent, resId) {
    private lateinit var textView: TextView
    private lateinit var recommendLabel: TextView
    override fun init(view: View) {
        super.init(view)
        textView = view.findViewById(R.id.textView)
        recommendLabel = view.findViewById(R.id.tv_plan_recommend)
    }

    override fun bind(item: Long?, position: Int, isCurrent: Boolean) {
        super.bind(item, position, isCurrent)
        // A null item is rendered through the string template, so it shows as "null个".
        textView.text = "${item}个"
        // 50 is the recommended count
        if (item != null && item == 50L) {
            recommendLabel.visibility = View.VISIBLE
        } else {
            recommendLabel.visibility = View.GONE
        }
    }

    override fun getCenterView(): View {
        return textView
    }
}
