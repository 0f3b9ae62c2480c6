/*
 * Circular progress view styled from XML attributes. It draws a background ring, then an arc from
 * the top in proportion to progress over max, either as an outline or, for FILL style, as a filled
 * pie. setMax and setProgress are synchronized and redraw through postInvalidate, so they can be
 * called off the main thread.
 */
package com.telrilio.english.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telrilio.english.R;

/**
 * 圆形进度条（下载进度）
 */
public class RoundProgressBar extends View {
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private final Paint paint = new Paint();
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int style;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        // getDimension returns pixels, so without the attribute the ring is 5 px wide.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // The centre comes from the width only, so the circle sits at (centre, centre) whatever
        // the height. The radius is inset by half the stroke to keep the ring inside the view: a
        // width of 100 with roundWidth 10 gives centre 50 and radius 45.
        float radius = centre - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // A max of 0 or less draws only the ring, which avoids dividing by zero.
        if (max > 0) {
            float sweep = 360f * progress / max;
            if (style == FILL) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawArc(oval, -90, sweep, true, paint);
            } else {
                canvas.drawArc(oval, -90, sweep, false, paint);
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Progress is clamped to 0..max when set, so with max 100, setProgress(130) stores 100.
        // Lowering max later does not re-clamp it.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
