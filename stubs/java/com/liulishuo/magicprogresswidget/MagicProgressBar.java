// Stand-in of MagicProgressWidget (com.liulishuo.magicprogresswidget): a rounded horizontal bar filled to a fraction (0..1), optionally animated.
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telrilio.english.R;

public class MagicProgressBar extends View {

    private float mPercent;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;

    public MagicProgressBar(Context context) {
        this(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's mpb_percent and mpb_flat attributes are not read here, so the bar starts
        // empty and its fill always has round ends.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
        mFillPaint.setColor(a.getColor(R.styleable.MagicProgressBar_mpb_fill_color, 0xFF2FB46E));
        mBackgroundPaint.setColor(a.getColor(R.styleable.MagicProgressBar_mpb_background_color, 0xFFE0E0E0));
        a.recycle();
    }

    public void setPercent(float percent) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        applyPercent(percent);
    }

    /** Moves the bar to percent over a short animation. */
    public void setSmoothPercent(float percent) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPercent, clamp(percent));
        mAnimator.setDuration(500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyPercent((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void applyPercent(float percent) {
        mPercent = clamp(percent);
        invalidate();
    }

    private static float clamp(float percent) {
        return Math.max(0f, Math.min(1f, percent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        if (mPercent > 0f) {
            mRect.set(left, top, left + (right - left) * mPercent, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
        }
    }
}
