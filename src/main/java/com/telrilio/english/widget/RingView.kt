/*
 * Draws a gauge of 23 ticks over 220 degrees around the centre, dim by default and bright up to a
 * filled angle, with a number in the middle. setAngle stores a fraction and a target and calls
 * startAnim, whose two animators update mAngle and mCurNum and request redraws. onDraw paints the
 * ticks, then the number once mNum is zero or more. A rating label and an icon appear when the
 * count reaches mNum.
 */
package com.telrilio.english.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.english.R

class RingView : View {

    /**
     * Starts as 280 dp and init converts it to pixels in place, so each extra init call scales it
     * again; it caps any dimension that is not measured exactly.
     */
    private var defalutSize = 280
    /**
     * Stroke width of every tick, dim or bright.
     */
    private val scaleHeight = ConvertUtils.dp2px(6f).toFloat()

    //每段之间的角度
    private val angleRate = 10
    lateinit var unActivePaint: Paint
    lateinit var activePaint: Paint
    //画笔
    lateinit var textPaint: Paint
    //刻度线与圆心的距离
    private var radus = 0
    //总共的角度
    private val mTotalAngle = 220f
    //完成的角度
    private var mAngle = 0
    //完成的百分比
    private var mPercent = 0f
    //完成的整数值
    private var mCurNum: Int = 0
    //最终完成的整数
    private var mNum = -1
    //动画时长
    private var mAnimDuration = 1200L

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    internal fun init() {
        defalutSize = ConvertUtils.dp2px(defalutSize.toFloat())
        unActivePaint = Paint()
        unActivePaint.isAntiAlias = true
        unActivePaint.color = Color.WHITE
        unActivePaint.alpha = 50
        unActivePaint.style = Paint.Style.STROKE
        unActivePaint.strokeWidth = scaleHeight

        activePaint = Paint()
        activePaint.isAntiAlias = true
        activePaint.color = Color.WHITE
        activePaint.alpha = 255
        activePaint.style = Paint.Style.STROKE
        activePaint.strokeWidth = scaleHeight

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = Math.min(widthSize, defalutSize)
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = Math.min(heightSize, defalutSize)
        }
        // Taken from width alone; each tick runs from this radius 11 dp towards the centre.
        radus = widthSize / 2
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawScale(canvas)
        // mNum starts at -1, so no number is drawn until setAngle gives zero or more.
        if (mNum >= 0) {
            drawText(canvas)
        }
    }

    /**
     * 画最里面的刻度
     */
    private fun drawScale(canvas: Canvas) {
        canvas.save()
        canvas.translate(width / 2f, height / 2f)
        // Starting at -110° and stepping 10° for 23 ticks covers -110° to +110°, the 220° of
        // mTotalAngle.
        canvas.rotate(-110f)
        var i = 0
        while (i <= 22) {
            canvas.drawLine(0f, -radus.toFloat(), 0f, -radus + ConvertUtils.dp2px(11f).toFloat(), unActivePaint)
            canvas.rotate(angleRate.toFloat())
            i++
        }
        // The loop leaves the canvas at +120°; adding 130° gives 250°, that is -110° again, so the
        // bright ticks are drawn over the dim ones from the first.
        canvas.rotate((360 - mTotalAngle - angleRate).toFloat())
        if (mAngle > 0) {
            // With mAngle a multiple of 10, this is the number of bright ticks, counting the tick at
            // 0° as well. For example, 110° gives 12 ticks, and a percent of 1 gives all 23.
            val count = mAngle / angleRate + 1
            (0 until count).forEach {
                canvas.drawLine(0f, -radus.toFloat(), 0f, -radus + ConvertUtils.dp2px(11f).toFloat(), activePaint)
                canvas.rotate(angleRate.toFloat())
            }
        }
        canvas.restore()
    }

    private fun drawText(canvas: Canvas) {
        canvas.save()
        canvas.translate(width / 2f, height / 2f)
        textPaint.textSize = ConvertUtils.sp2px(50f).toFloat()
        val fontWidth = textPaint.measureText("${Math.abs(mCurNum)}")
        // ascent is negative, so ascent -46 and descent 12 give -34, and a baseline at +17 centres
        // the digits on the origin.
        val distence = textPaint.ascent() + textPaint.descent()
        canvas.drawText("${Math.abs(mCurNum)}", -fontWidth / 2, -distence / 2, textPaint)

        // Holds only once the count animation reaches the target; with mNum 0 it holds from the
        // start.
        if (mCurNum == mNum) {
            textPaint.textSize = ConvertUtils.sp2px(16f).toFloat()
            // Five bands over 0 to 100; any other value gives an empty label.
            val hpStr: String = if (0 <= mNum && mNum < 30) {
                "较差"
            } else if (30 <= mNum && mNum < 50) {
                "一般"
            } else if (50 <= mNum && mNum < 65) {
                "良好"
            } else if (65 <= mNum && mNum < 85) {
                "优秀"
            } else if (85 <= mNum && mNum <= 100) {
                "完美"
            } else {
                ""
            }
            val fontWidth = textPaint.measureText(hpStr).toFloat()
            val distence2 = textPaint.ascent() + textPaint.descent()
            // distence is negative, so the label's baseline sits above the centred number.
            canvas.drawText(hpStr, -fontWidth / 2, distence2 / 2 + distence, textPaint)

            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_summary_tip)
            // This fontWidth is the label's width, so the icon sits 5 dp past the label's right
            // edge; it is decoded on every draw and recycled right after.
            canvas.drawBitmap(bitmap, fontWidth / 2 + ConvertUtils.dp2px(5f), distence + textPaint.fontMetrics.top - textPaint.fontMetrics.bottom, textPaint)
            bitmap.recycle()
        }
        canvas.restore()
    }

    /**
     * 开始动画
     */
    fun startAnim() {
        // The target is that fraction of 220°: 0.5 gives 110°, which lights 12 ticks.
        val animator = ValueAnimator.ofFloat(0f, mPercent * mTotalAngle)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = mAnimDuration
        animator.addUpdateListener {
            val animVal = it.animatedValue as Float
            // Rounds up to a multiple of 10: 73.2 gives 80, so a tick lights as soon as the value
            // passes the tick before it, and 0 lights none.
            mAngle = (Math.ceil((animVal / angleRate).toDouble()) * angleRate).toInt()
            postInvalidate()
        }
        animator.start()
        // Same duration but linear, so the number and the decelerating ticks finish together
        // though they move at different rates.
        val animator1 = ValueAnimator.ofInt(0, mNum)
        animator1.duration = mAnimDuration
        animator1.interpolator = LinearInterpolator()
        animator1.addUpdateListener {
            mCurNum = it.animatedValue as Int
            postInvalidate()
        }
        animator1.start()
    }

    /**
     * 设置最终完成的位置
     */
    fun setAngle(percent: Float, num: Int) {
        // percent is a fraction of the whole arc, so 1 lights all 23 ticks.
        mPercent = percent
        mNum = num
        startAnim()
    }
}
