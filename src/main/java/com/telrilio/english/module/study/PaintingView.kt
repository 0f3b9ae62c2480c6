/*
 * Keeps every finger stroke as a Path. A touch down starts a new path at the touch point, each
 * move extends the latest path with a straight line, and every event redraws all paths.
 */
package com.telrilio.english.module.study

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The finger-drawing layer over the screenshot of a lesson error report (activity_study_feedback):
 * each stroke is drawn in red until clear() removes them all.
 */
class PaintingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val paths = ArrayList<Path>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        // The width is 4 dp in pixels, for example 12 px on a density-3 screen.
        strokeWidth = 4 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> paths.add(Path().apply { moveTo(event.x, event.y) })
            // lastOrNull covers a move that comes before any down.
            MotionEvent.ACTION_MOVE -> paths.lastOrNull()?.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the whole gesture, so move events keep arriving after the down.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paths.forEach { canvas.drawPath(it, paint) }
    }

    fun clear() {
        paths.clear()
        invalidate()
    }
}
