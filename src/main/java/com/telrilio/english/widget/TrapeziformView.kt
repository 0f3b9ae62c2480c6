/*
 * Fills a dark four-sided shape that spans the whole view. Its left edge starts 40% of the way
 * down, so the top edge slopes up to the top-right corner. The path is rebuilt on every draw from
 * the current width and height.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class TrapeziformView @JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint()
    private val path = Path()

    init {
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.color = Color.parseColor("#38433F")

    }

    // With a height of 100 the outline runs (0,40), (0,100), (width,100), (width,0), and close
    // draws the slanted top back to the start.
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drop the shape of the previous draw so a resize doesn't leave the old outline behind
        path.reset()
        path.moveTo(0F, height * 0.4f)
        path.lineTo(0F, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), 0F)
        path.close()
        canvas.drawPath(path, mPaint)
    }
}
