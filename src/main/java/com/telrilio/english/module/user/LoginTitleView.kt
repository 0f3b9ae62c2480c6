/*
 * A vertical header that inflates layout_login_title into itself and shows a title with an
 * optional subtitle.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.telrilio.english.R

class LoginTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_login_title, this)
    }

    /**
     * Initializers run in declaration order after the init block, so findViewById sees the
     * inflated children.
     */
    private val tv_title: TextView = findViewById(R.id.tv_title)
    private val tv_subTitle: TextView = findViewById(R.id.tv_subTitle)

    fun setText(title: String, subTitle: String? = null) {
        tv_title.text = title
        if (TextUtils.isEmpty(subTitle)) {
            tv_subTitle.text = null
            // INVISIBLE keeps the subtitle's space, so the title does not shift when a subtitle
            // comes and goes.
            tv_subTitle.visibility = View.INVISIBLE
        } else {
            tv_subTitle.text = subTitle
            tv_subTitle.visibility = View.VISIBLE
        }
    }
}
