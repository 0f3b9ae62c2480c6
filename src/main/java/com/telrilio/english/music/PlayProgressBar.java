/*
 * Draws a circular progress ring whose arc, and optional percentage text, follow progress divided
 * by max, with an optional icon in the middle. play posts a runnable that, once per second, pushes
 * progress into setProgress, reports it through CallbackTimeChanged and adds 1000, so max is
 * counted on that 1000-per-second scale. reset raises isReset, which stops the ticks and makes
 * setProgress call reset instead of storing; play clears it again. release recycles the icon and
 * drops pending ticks.
 */
package com.telrilio.english.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telrilio.english.R;

public class PlayProgressBar extends View {
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private static final String TAG = "PlayProgressBar";
    private int progress = 0;
    public boolean isReset = false;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    public Handler handler = new Handler();
    public CallbackTimeChanged mCallback;
    /**
     * Each tick stores, reports, schedules the next tick and then adds 1000, so the first report
     * is 0 and the next is 1000. Past max, setProgress clamps the field back to max before each
     * report, so with max 2500 the reports run 0, 1000, 2000, 2500, 2500, and ticks keep coming
     * until reset or release.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isReset) {
                setProgress(progress);
                if (mCallback != null) {
                    mCallback.onTimeChanged(progress);
                }
                handler.postDelayed(runnable, 1000);
                progress = progress + 1000;
            } else {
                reset();
            }

        }
    };
    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    private int max;
    private boolean textIsDisplayable;
    private Bitmap centerIcon;
    private int style;


    public PlayProgressBar(Context context) {
        this(context, null);
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        // Defaults to 1, so the percent and arc maths have a non-zero divisor when the attribute
        // is absent.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 1);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
        int id = mTypedArray.getResourceId(R.styleable.RoundProgressBar_centerIcon, -1);
        centerIcon = BitmapFactory.decodeResource(getResources(), id);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 画最外层的大圆环
         */
        super.onDraw(canvas);

        // The centre is width/2 on both axes, so the ring fits only when the view is at least as
        // tall as it is wide; the radius is inset by half the stroke so the stroke stays inside
        // the view.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
        Log.e("log", centre + "");

        /**
         * 画进度百分比
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Divided in float before truncation: progress 500 with max 2000 gives 25.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        // Text shows only in STROKE style, only when enabled, and never at 0%.
        if (textIsDisplayable && percent != 0 && style == STROKE) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        if (centerIcon != null) {
            canvas.drawBitmap(centerIcon, centre - centerIcon.getWidth() / 2, centre - centerIcon.getHeight() / 2, paint);
        }

        /**
         * 画圆弧 ，画圆环的进度
         */

        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundProgressColor);  //设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        // Arcs start at 0 degrees, the three o'clock position, and sweep clockwise by
        // progress*360/max in integer maths, so 500 of 2000 sweeps 90 degrees; FILL passes
        // useCenter true, which gives a pie wedge instead of a ring segment.
        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                if (progress >= 0 && max > 0) {
                    Log.d(TAG, "progress = " + progress);
                    canvas.drawArc(oval, 0, progress * 360 / max, false, paint);  //根据进度画圆弧
                }
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress >= 0 && max > 0) {
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                }
                break;
            }
        }

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Zero is accepted; onDraw then skips the arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Values above max are clamped rather than rejected. While isReset is set, the value is
        // dropped and reset runs again, which also puts max back to 1.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (!isReset) {
            if (progress > max) {
                progress = max;
            }
            if (progress <= max) {

                this.progress = progress;

                postInvalidate();

            }
        } else {
            reset();
        }

    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * The colour, text and width setters do not invalidate, so changes show only on the next
     * redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * Progress is not cleared here, so ticks resume from the stored value, which is 0 after reset.
     */
    public void play() {
        isReset = false;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Also restores max to 1, so callers must set max again before playing. postInvalidate here
     * works from any thread, and removeCallbacksAndMessages(null) drops every pending tick on this
     * handler.
     */
    public void reset() {
        isReset = true;
        progress = 0;
        max = 1;
        postInvalidate();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike reset, this leaves progress, max and isReset as they are.
     */
    public void release() {
        if (centerIcon != null && !centerIcon.isRecycled()) {
            centerIcon.recycle();
            centerIcon = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the old. Calls arrive on the handler's
     * thread.
     */
    public void registCallbackTimeChanged(CallbackTimeChanged mCallback) {
        this.mCallback = mCallback;
    }

    public interface CallbackTimeChanged {
        void onTimeChanged(int progress);
    }
}
