/*
 * A text view that fills the lower half of its area with a solid color behind its text. The Paint
 * is built once in init, and onDraw paints the band before the text.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class StrangeLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {


    private lateinit var mBgPaint: Paint

    init {
        initDrawTools()
    }

    private fun initDrawTools() {
        mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBgPaint.style = Paint.Style.FILL
        mBgPaint.color = Color.parseColor("#F8E71C")
    }

    override fun onDraw(canvas: Canvas?) {
        // The band runs from half the measured height to the bottom, across the full width. Height
        // 41 gives 41 / 2 = 20, so the band spans y 20 to 41.
        canvas?.drawRect(0F,
                (measuredHeight / 2).toFloat(),
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                mBgPaint)
        // Called after the band is painted, so the text is drawn on top of it.
        super.onDraw(canvas)
    }
}
