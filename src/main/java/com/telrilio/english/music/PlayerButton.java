/*
 * Draws a round play button for a recording: a grey ring, an orange arc for progress out of max,
 * and a pause icon while playing or a play triangle otherwise. togglePlay starts a 100 ms ticker
 * on the main looper that advances progress by the real elapsed uptime until progress reaches max,
 * then returns the button to idle. Progress and max are therefore in milliseconds. The ticker is
 * cancelled on toggle, reset and detach.
 */
package com.telrilio.english.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音播放按钮：圆环进度 + 播放/暂停图标，播放时自己按时间走进度
 */
public class PlayerButton extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    private static final long TICK = 100;

    private final Paint paint = new Paint();
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int max;
    private int progress;
    private int state = STATE_IDLE;
    /**
     * This holds the uptime of the last tick. The gap between it and now is added to progress, so
     * late ticks do not slow the ring.
     */
    private long lastTick;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // For example, with max 3000 and a tick arriving 120 ms after the last one, progress
            // goes from 2950 to 3000 (capped). The loop then stops and the state turns idle.
            progress = (int) Math.min(max, progress + (now - lastTick));
            lastTick = now;
            invalidate();
            if (progress < max) {
                handler.postDelayed(this, TICK);
            } else {
                state = STATE_IDLE;
            }
        }
    };

    public PlayerButton(Context context) {
        this(context, null);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        setClickable(true);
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * 播放与停止之间切换
     */
    public void togglePlay() {
        // Removing the ticker first stops a quick second toggle from leaving two tickers running.
        // Playing again continues from the current progress; if progress is already at max, the
        // first tick ends playback at once.
        handler.removeCallbacks(ticker);
        if (state == STATE_IDLE) {
            state = STATE_PLAYING;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(ticker, TICK);
        } else {
            state = STATE_IDLE;
        }
        invalidate();
    }

    public void reset() {
        handler.removeCallbacks(ticker);
        state = STATE_IDLE;
        progress = 0;
        max = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ticking stops once the view leaves the window, so the handler does not keep posting for
        // a detached view.
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes come from the smaller side, with the stroke at a twelfth of it. For example, at
        // 120 px the stroke is 10, the centre is 60 and the radius is 50.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float centre = size / 2f;
        float radius = centre - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(centre, centre, radius, paint);
        if (max > 0) {
            paint.setColor(0xFFFF9F1C);
            oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
            // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 750 of 3000
            // gives 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF9F1C);
        // The icon's half-size is half the radius. The pause icon is two bars, each two thirds of
        // that half-size wide, with an equal gap between them.
        float icon = radius / 2f;
        if (state == STATE_PLAYING) {
            canvas.drawRect(centre - icon, centre - icon, centre - icon / 3, centre + icon, paint);
            canvas.drawRect(centre + icon / 3, centre - icon, centre + icon, centre + icon, paint);
        } else {
            path.reset();
            path.moveTo(centre - icon / 2, centre - icon);
            path.lineTo(centre + icon, centre);
            path.lineTo(centre - icon / 2, centre + icon);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
