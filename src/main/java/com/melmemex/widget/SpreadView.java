/*
 * Animates stroked rings spreading out from the view's center by redrawing itself every
 * delayMilliseconds. spreadRadiusList holds each ring's offset beyond the base radius.
 * onSizeChanged seeds offsets one stroke plus one space apart up to maxRadius. Each onDraw draws
 * every ring, grows its offset by incrementWidth, may start a new ring at 0 and drops the first
 * entry once its offset reaches maxRadius.
 */
package com.melmemex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jiongbull.jlog.JLog;
import com.melmemex.library.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {
    private Paint paint = new Paint();
    private int radius;
    private float centerX, centerY;
    private int strokeWidth, space, incrementWidth, delayMilliseconds;
    private List<Integer> spreadRadiusList = new ArrayList<>();
    private double maxRadius;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        int spreadColor = ta.getColor(R.styleable.SpreadView_spread_color, Color.BLACK);
        // getDimension returns pixels from the attribute; the fallback numbers are raw pixels,
        // e.g. a 100 px base radius.
        radius = (int) ta.getDimension(R.styleable.SpreadView_spread_radius, 100);
        strokeWidth = (int) ta.getDimension(R.styleable.SpreadView_spread_stroke_width, 50);
        space = (int) ta.getDimension(R.styleable.SpreadView_spread_space, 40);
        incrementWidth = (int) ta.getDimension(R.styleable.SpreadView_spread_increment, 1);
        delayMilliseconds = ta.getInt(R.styleable.SpreadView_spread_delay, 10);
        ta.recycle();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(spreadColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before widening to float: a width of 401 gives 200.0.
        centerX = w / 2;
        centerY = h / 2;
        // Distance from the center to a corner, so a ring with this offset reaches past every
        // edge.
        maxRadius = Math.sqrt(centerX * centerX + centerY * centerY);
        JLog.e("onSizeChanged", "centerX:" + centerX + ",centerY:" + centerY + ",maxRadius:" + maxRadius);
        spreadRadiusList.clear();
        // Example with defaults in a 400 x 300 view: center (200, 150), maxRadius 250 and a step
        // of 90 give offsets 0, 90 and 180.
        for (double i = 0; i < maxRadius; i += (strokeWidth + space)) {
            spreadRadiusList.add(((int) i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < spreadRadiusList.size(); i++) {
            int spreadRadius = spreadRadiusList.get(i);
            canvas.drawCircle(centerX, centerY, radius + spreadRadius, paint);
            spreadRadiusList.set(i, spreadRadius + incrementWidth);
        }
        // start a new ring when the list ran empty or the newest ring has moved far enough out
        if (spreadRadiusList.isEmpty() || spreadRadiusList.get(spreadRadiusList.size() - 1) > strokeWidth + space) {
            spreadRadiusList.add(0);
        }
        if (spreadRadiusList.get(0) >= maxRadius) {
            spreadRadiusList.remove(0);
        }
        // Edit mode is the layout editor preview, where the base circle is drawn as a fixed ring.
        if (isInEditMode()) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        // Schedules the next frame, so the animation keeps running for as long as the view is
        // drawn.
        postInvalidateDelayed(delayMilliseconds);
    }
}
