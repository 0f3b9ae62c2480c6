/*
 * Draws a filled band across the top of the view whose lower edge bows downward in a curve, using
 * either a solid color or a diagonal gradient. init reads the curve depth and coloring from
 * attributes. onSizeChanged rebuilds the gradient for the new size, and onDraw paints a rectangle
 * plus the curve below it with one paint.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.telrilio.english.R

class ArcOutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint()

    private val rect = Rect()
    private val path = Path()
    private var linearGradient: LinearGradient? = null
    private val mArcHeight: Int
    private val mColor: Int
    private val startColor: Int
    private val endColor: Int
    private val colorType: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcOutView)
        mArcHeight = typedArray.getDimension(R.styleable.ArcOutView_arcHeight, 0f).toInt()
        mColor = typedArray.getColor(R.styleable.ArcOutView_arcColor, Color.BLACK)

        startColor = typedArray.getColor(R.styleable.ArcOutView_arcStartColor, Color.BLUE)
        endColor = typedArray.getColor(R.styleable.ArcOutView_arcEndColor, Color.RED)
        // 0 selects the solid arcColor and 1 selects the gradient; any other value sets neither on
        // the paint.
        colorType = typedArray.getInt(R.styleable.ArcOutView_arcColorType, 0)
        typedArray.recycle()
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.isDither = true
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (colorType) {
            0 -> {
                mPaint.color = mColor
            }
            1 -> {
                mPaint.shader = linearGradient
            }
        }
        rect.set(0, 0, width, height - mArcHeight)
        canvas.drawRect(rect, mPaint)

        path.moveTo(0f, (height - mArcHeight).toFloat())
        // The control point sits at the bottom center, so the curve dips only halfway toward it.
        // With height 200 and arcHeight 40, the rectangle ends at 160 and the curve reaches 180 in
        // the middle. The filled path closes back along the line at 160, which fills the gap under
        // the rectangle.
        path.quadTo((width / 2).toFloat(), height.toFloat(), width.toFloat(), (height - mArcHeight).toFloat())

        canvas.drawPath(path, mPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (colorType == 1) {
            // The gradient runs corner to corner from top-left to bottom-right and is clamped at
            // both ends.
            linearGradient = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(),
                    intArrayOf(startColor, endColor),
                    floatArrayOf(0f, 1.0f),
                    Shader.TileMode.CLAMP)
        }
    }
}
