/*
 * A record-button image view that, while recording is active, draws rings growing outward from its
 * centre and swaps its idle picture for an active one. startRecord plays a warning tone, after a
 * zoom-in animation when the view hides itself, and only then flips isPlaying through toggle and
 * asks SingEngineManager to record. The engine's stop and cancel callbacks, received by the
 * listener registered in init, flip it back and zoom the view out. mCancel is shared by those
 * callbacks and the pending animation and tone callbacks, so a cancel arriving mid-sequence keeps
 * recording from starting. onMeasure must run before drawing, since it sets the centre and the
 * largest ring radius that onDraw reads.
 */
package com.telrilio.english.widget

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.ConvertUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.module.lesson.question.sound.SingEngineLifecycles
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import com.telrilio.english.player.Audio
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.IWarningStateListenerAdapter
import com.telrilio.english.utils.WarnToneManager
import com.jiongbull.jlog.JLog

class RecordRippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    internal val TAG = RecordRippleView::class.java.simpleName

    var isPlaying = false

    private var mWidth: Float = 0f
    private var mHeight: Float = 0f
    /**
     * Alpha given to every new ring, and the top of the fading formula in drawInCircle.
     */
    private var mAlphaDefault = 50

    /**
     * Half the normal picture's intrinsic width, or 0 without one; it sizes both pictures and is
     * the radius each ring starts from.
     */
    private var mMinRadius: Int = 0
    /**
     * Set in onMeasure as mMinRadius scaled up by mRippleRange; rings beyond it are removed.
     */
    private var mMaxRadius: Float = 0f

    private var mNormalPic: Drawable? = null
    private var mActivePic: Drawable? = null

    private val mColor: Int
    private val mSpeed: Int
    private val mCount: Int
    private val mIsFill: Boolean
    private val mIsAlpha: Boolean
    private val mIsAuto: Boolean
    private val mRippleRange: Float
    private val mNeedMonitor: Boolean

    /**
     * When true the view starts invisible and disabled, zooms in and out around each recording,
     * and is stopped by tapping it; when false a second startRecord call stops recording instead.
     */
    internal val mNeedHide: Boolean

    private lateinit var mPaint: Paint
    private lateinit var mRipples: MutableList<Circle>
    private val listener: SingEngineLifecycles
    /**
     * Handle of the last zoom-in or zoom-out started by startRecord or onRecordStop, so onCancel
     * can stop it.
     */
    var rope: YoYo.YoYoString? = null
    var mCancel = false//取消录音

    init {

        // Attributes are read by position in R.styleable.RippleView, so each index must match that
        // declaration's order.
        val array = context.obtainStyledAttributes(attrs, R.styleable.RippleView)
        mNormalPic = array.getDrawable(8)
        mActivePic = array.getDrawable(7)
        mColor = array.getColor(0, Color.BLUE)
        mSpeed = array.getInt(10, 1)
        mCount = array.getInt(1, 1)
        mIsFill = array.getBoolean(4, false)
        mIsAlpha = array.getBoolean(2, false)
        mIsAuto = array.getBoolean(3, true)
        mRippleRange = array.getFloat(9, 1f)
        mNeedMonitor = array.getBoolean(6, true)
        mNeedHide = array.getBoolean(5, true)
        array.recycle()

        listener = object : SingEngineLifecycles.OnSingEngineAdapter() {
            override fun onRecordStop() {
                // Requires the view to be created with an Activity context, otherwise this cast
                // throws.
                val activity = context as Activity
                activity.runOnUiThread {
                    // A stop that follows a cancel is ignored, so no tone plays and no second
                    // zoom-out starts.
                    if (!mCancel) {
                        JLog.d(TAG, "onRecordStop  mCancel = $mCancel")

                        toggle(false)
                        WarnToneManager.play(11, object : IWarningStateListenerAdapter() {
                            override fun onCompleted(audio: Audio?) {
                                if (mNeedHide) {
                                    rope = YoYo.with(Techniques.ZoomOut)
                                            .duration(500)
                                            .repeat(0)
                                            .playOn(this@RecordRippleView)
                                }
                            }
                        })
                    }
                }

            }

            override fun onCancel() {
                JLog.d(TAG, "onCancel  mCancel = $mCancel")
                toggle(false)
                // Set after toggle so any tone or animation callback still pending from
                // startRecord sees it and resets it instead of starting the engine.
                mCancel = true
                if (mNeedHide) {
                    YoYo.with(Techniques.ZoomOut)
                            .duration(200)
                            .repeat(0)
                            .onEnd { visibility = View.INVISIBLE }
                            .playOn(this@RecordRippleView)
                    // Stops a zoom-in or zoom-out still running, leaving the short zoom-out above,
                    // which hides the view when it ends.
                    rope?.stop()
                }
            }
        }

        init()




    }


    private fun init() {
        mNormalPic?.let {
            mMinRadius = it.intrinsicWidth / 2
        }
        // Disabled until toggle(true), so taps do nothing before recording starts.
        if (mNeedHide) {
            visibility = View.INVISIBLE
            isEnabled = false
        }

        setOnClickListener {

            // Taps stop recording only in the hiding mode, and rapid repeats are filtered by
            // ButtonUtils keyed on this view's id.
            if (!ButtonUtils.isFastDoubleClick(id) && mNeedHide) {
                SingEngineManager.get().stopRecord()
            }

        }

        //init paint
        mPaint = Paint()
        mPaint.color = mColor
        // The stroke width is also subtracted from each ring's radius when drawing, so a 1dp
        // outline stays inside its nominal circle.
        mPaint.strokeWidth = ConvertUtils.dp2px(1f).toFloat()

        if (mIsFill) {
            mPaint.style = Paint.Style.FILL
        } else {
            mPaint.style = Paint.Style.STROKE
        }

        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.isAntiAlias = true

        //init list
        mRipples = mutableListOf()

        // One ring is seeded so drawing has something to grow as soon as isPlaying turns true.
        val circle = Circle(mMinRadius, mAlphaDefault)
        mRipples.add(circle)

        //clear background
        setBackgroundColor(Color.TRANSPARENT)


        // Registration depends on mNeedMonitor, but onDetachedFromWindow removes the listener in
        // every case.
        if (mNeedMonitor) {
            SingEngineManager.get().addOnResultListener(listener)
        }

    }


    /**
     * Mutable per-ring state, advanced in place by drawInCircle each frame.
     */
    inner class Circle(var radius: Int, var alpha: Int)

    var i = 0



    /**
     * Recording starts only after the tone finishes, and in the hiding mode only after the zoom-in
     * ends; each step checks mCancel first. evalTargetType is passed unchanged to the engine.
     */
    fun startRecord(originText: String, evalTargetType: Int? = 1) {

        mCancel = false

        if (!isPlaying) {

            if (mNeedHide) {
                rope = YoYo.with(Techniques.ZoomIn)
                        .duration(500)
                        .repeat(0)
                        .onStart {
                            if (visibility != View.VISIBLE) {
                                visibility = View.VISIBLE
                            }
                        }
                        .onEnd {
                            if (mCancel) {
                                mCancel = false
                            } else {
                                WarnToneManager.play(10, object : IWarningStateListenerAdapter() {
                                    override fun onCompleted(audio: Audio?) {
                                        if (mCancel) {
                                            mCancel = false
                                        } else {
                                            toggle(true)
                                            SingEngineManager.get().startRecord(originText, evalTargetType)
                                        }
                                    }
                                })
                            }
                        }
                        .playOn(this)
            } else {
                WarnToneManager.play(10, object : IWarningStateListenerAdapter() {
                    override fun onCompleted(audio: Audio?) {

                        if (mCancel) {
                            mCancel = false
                        } else {
                            toggle(true)
                            SingEngineManager.get().startRecord(originText, evalTargetType)
                        }

                    }
                })
            }
        } else {

            // In the hiding mode a second call does nothing, because stopping is left to the click
            // listener.
            if (!mNeedHide) {
                SingEngineManager.get().stopRecord()
            }

        }

    }

    /**
     * Only forwards to the engine; the view's own state changes arrive later through the
     * listener's onCancel.
     */
    fun cancel() {
        SingEngineManager.get().cancel()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isPlaying) {
            drawInCircle(canvas)
        }

        if (isPlaying) {
            mActivePic?.let {
                // Both pictures are drawn in a square of side 2 × mMinRadius centred on the view,
                // whatever the measured size.
                val rect = Rect(mWidth.toInt() / 2 - mMinRadius, mHeight.toInt() / 2 - mMinRadius,
                        mWidth.toInt() / 2 + mMinRadius, mHeight.toInt() / 2 + mMinRadius)

                mActivePic?.bounds = rect
                mActivePic?.draw(canvas)
            }

        } else {
            mNormalPic?.let {
                val rect = Rect(mWidth.toInt() / 2 - mMinRadius, mHeight.toInt() / 2 - mMinRadius,
                        mWidth.toInt() / 2 + mMinRadius, mHeight.toInt() / 2 + mMinRadius)

                mNormalPic?.bounds = rect
                mNormalPic?.draw(canvas)

            }
        }


    }


    private fun drawInCircle(canvas: Canvas) {
        canvas.save()

        var i = mRipples.size

        // Walks from the end so removing a ring does not shift the rings still to be visited.
        while (--i >= 0) {

            val circle = mRipples[i]
            mPaint.alpha = circle.alpha
            canvas.drawCircle(mWidth / 2, mHeight / 2, (circle.radius - mPaint.strokeWidth), mPaint)

            // A ring past mMaxRadius has already been drawn one last time at this radius before it
            // is removed.
            if (circle.radius > mMaxRadius) {
                mRipples.removeAt(i)
                continue
            }

            if (mIsAlpha) {
                // Alpha falls linearly with radius: with mAlphaDefault 50 and mMaxRadius 80, a
                // ring of radius 40 gets 50 − 40 × 0.625 = 25.
                circle.alpha = (mAlphaDefault - circle.radius * (mAlphaDefault.toDouble() / mMaxRadius)).toInt()
            }
            circle.radius += mSpeed
        }

        // With mCount 0 only one ring exists at a time, and the next starts after the previous one
        // is removed.
        if (mCount == 0) {
            if (mRipples.size == 0) {
                mRipples.add(Circle(mMinRadius, mAlphaDefault))
            }
        } else { //add new Circle
            if (mRipples.size > 0) {
                // With mMinRadius 40, mMaxRadius 80 and mCount 2, the span is 20, so a new ring
                // starts once the newest one passes radius 60.
                val span = (mMaxRadius - mMinRadius) / mCount
                if (mRipples[mRipples.size - 1].radius - mMinRadius > span) {
                    mRipples.add(Circle(mMinRadius, mAlphaDefault))
                }
            }
        }

        // Requesting another frame from inside onDraw keeps the rings moving for as long as
        // isPlaying stays true.
        invalidate()

        canvas.restore()

    }


    /**
     * A null argument flips the state; a value sets it.
     */
    fun toggle(bool: Boolean? = null) {
        if (bool == null) {
            isPlaying = !isPlaying
        } else {
            isPlaying = bool
        }
        // In the hiding mode the view can be tapped only while recording, which is when the tap's
        // stopRecord makes sense.
        if (mNeedHide) {
            isEnabled = isPlaying
        }
        invalidate()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Exact specs use the given size; any other mode falls back to the normal picture's
        // diameter, or 120dp without one.
        if (widthMode == MeasureSpec.EXACTLY) {//match_parent  , accurate
            mWidth = widthSize.toFloat()
        } else {//wrap_content
            if (mNormalPic != null && mNormalPic != null) {
                mWidth = (mMinRadius * 2).toFloat()
            } else {
                mWidth = ConvertUtils.dp2px(120f).toFloat()
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize.toFloat()
        } else {
            if (mNormalPic != null && mNormalPic != null) {
                mHeight = (mMinRadius * 2).toFloat()
            } else {
                mHeight = ConvertUtils.dp2px(120f).toFloat()
            }
        }
        // With mMinRadius 40 and range 1 mMaxRadius becomes 80.
        mMaxRadius = mMinRadius + mMinRadius * mRippleRange
        setMeasuredDimension(mWidth.toInt(), mHeight.toInt())
    }

    /**
     * Removed here so the engine stops calling back into a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SingEngineManager.get().removeOnResultListener(listener)
    }


}
