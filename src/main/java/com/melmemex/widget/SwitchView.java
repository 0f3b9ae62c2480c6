/*
 * Draws a pill-shaped switch whose track colour and thumb position follow progress from 0 to 1:
 * setOpened jumps progress to the end, toggleSwitch animates it over 200 ms, and onDraw reads it
 * each frame. A tap only calls the listener, so state changes come from code.
 */
package com.melmemex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch. A tap only reports the wish to the listener (toggleToOn when off, toggleToOff
 * when on); the switch changes when the caller then calls toggleSwitch (animated) or setOpened.
 */
public class SwitchView extends View {
    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    /** 0 = off, 1 = on; between the two while animating. */
    private float progress;
    private ValueAnimator animator;
    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean getOpened() {
        return opened;
    }

    /**
     * Sets the state without animation.
     */
    public void setOpened(boolean opened) {
        // Cancelling first keeps a running animation from later overwriting the set progress.
        if (animator != null) animator.cancel();
        this.opened = opened;
        progress = opened ? 1f : 0f;
        invalidate();
    }

    /**
     * Moves to the state with an animation.
     */
    public void toggleSwitch(boolean opened) {
        if (animator != null) animator.cancel();
        this.opened = opened;
        // Starting from the current progress lets a reversal mid-animation continue from where the
        // thumb is instead of snapping.
        animator = ValueAnimator.ofFloat(progress, opened ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 48 by 28 dp; resolveSize keeps it unless the parent requires an exact or
        // smaller size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // r is half the height, so the track has round ends.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float inset = h * 0.08f;
        // The thumb centre slides from r to w - r; e.g. w 96, h 56 and progress 0.5 give cx 48.
        float cx = r + (w - 2 * r) * progress;
        // The radius r - inset is 0.42 of the height, leaving a 0.08h border of track around the
        // thumb.
        canvas.drawCircle(cx, r, r - inset, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP while enabled counts as a tap; there is no dragging.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
            return true;
        }
        // An enabled view claims every event so the later ACTION_UP reaches it.
        return isEnabled() || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onStateChangedListener != null) {
            // Reads opened as it stands; during an animation it already holds the target.
            if (opened) onStateChangedListener.toggleToOff(this);
            else onStateChangedListener.toggleToOn(this);
        }
        return true;
    }

    private static int blend(int from, int to, float f) {
        // Interpolates each ARGB channel linearly; e.g. red 0xE5 to 0x4C at 0.5 gives 0x98.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
