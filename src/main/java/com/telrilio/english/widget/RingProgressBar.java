/*
 * Draws a circular progress ring. onDraw first paints a full grey track, then a primary-coloured
 * arc that starts at the top and sweeps progress/max of 360 degrees. setMax and setProgress store
 * the value and invalidate, so the next draw picks it up. The stroke width and the ring's bounds
 * are recomputed from the view's size on every draw.
 */
package com.telrilio.english.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telrilio.english.R;

/**
 * A ring that fills clockwise from the top with progress / max.
 */
public class RingProgressBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();
  private final int ringColor = 0xFFE6E6E6;
  private final int progressColor;
  private int max = 100;
  private int progress;

  public RingProgressBar(Context context) {
    this(context, null);
  }

  public RingProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    progressColor = ContextCompat.getColor(context, R.color.colorPrimary);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  public int getMax() {
    return max;
  }

  public void setMax(int max) {
    this.max = max;
    invalidate();
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The stroke is a tenth of the shorter side. The oval is inset by half a stroke because a
    // stroke is centred on the oval's edge, which keeps it inside the view. Example: a 200×200
    // view gets a 20px stroke and an oval from 10 to 190.
    float stroke = Math.min(getWidth(), getHeight()) / 10f;
    paint.setStrokeWidth(stroke);
    oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
    paint.setColor(ringColor);
    canvas.drawArc(oval, 0, 360, false, paint);
    // Nothing is drawn for max ≤ 0 or progress ≤ 0, so the sweep is never divided by zero.
    // Progress above max is capped at a full circle. Example: max 100 and progress 25 sweep 90
    // degrees, from -90 (the top) to 0 (the right).
    if (max > 0 && progress > 0) {
      paint.setColor(progressColor);
      canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
    }
  }
}
