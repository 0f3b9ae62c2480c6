// Stand-in of MagicIndicator (net.lucode.hackware.magicindicator): a row of page dots, the current one filled, that follows the pager and reports taps.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class CircleNavigator extends View implements IPagerNavigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private int mCircleCount;
    private int mCircleColor = Color.WHITE;
    private OnCircleClickListener mCircleClickListener;

    private final int mRadius;
    private final int mSpacing;
    private final int mStrokeWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPosition;
    private float mOffset;

    public CircleNavigator(Context context) {
        super(context);
        // Radius, spacing and stroke are fixed at 3, 8 and 1 dp here, while the library's
        // CircleNavigator lets each be changed through setRadius, setCircleSpacing and
        // setStrokeWidth.
        mRadius = UIUtil.dip2px(context, 3);
        mSpacing = UIUtil.dip2px(context, 8);
        mStrokeWidth = UIUtil.dip2px(context, 1);
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    @Override
    public void onAttachToMagicIndicator() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = rowWidth() + getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + 2 * mStrokeWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int rowWidth() {
        if (mCircleCount <= 0) {
            return 0;
        }
        return mCircleCount * 2 * mRadius + (mCircleCount - 1) * mSpacing + 2 * mStrokeWidth;
    }

    private float centreX(int index) {
        float start = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth()) / 2f;
        return start + mStrokeWidth + mRadius + index * (2 * mRadius + mSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCircleCount <= 0) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mCircleCount; i++) {
            canvas.drawCircle(centreX(i), cy, mRadius, mPaint);
        }
        int current = Math.max(0, Math.min(mPosition, mCircleCount - 1));
        int next = Math.min(current + 1, mCircleCount - 1);
        float x = centreX(current) + (centreX(next) - centreX(current)) * mOffset;
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, cy, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener == null || mCircleCount <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < mCircleCount; i++) {
                float distance = Math.abs(event.getX() - centreX(i));
                if (distance < best) {
                    best = distance;
                    nearest = i;
                }
            }
            performClick();
            mCircleClickListener.onClick(nearest);
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (mOffset == 0f) {
            mPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
