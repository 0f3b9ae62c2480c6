// Stand-in of MagicProgressWidget (com.liulishuo.magicprogresswidget): a ring filled clockwise from the top to a fraction (0..1), in a start-to-end colour gradient.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telrilio.english.R;

public class MagicProgressCircle extends View {

    private float mPercent;
    private int mStartColor;
    private int mEndColor;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public MagicProgressCircle(Context context) {
        this(context, null);
    }

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float defaultStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The library's mpc_percent attribute is not read here, so the ring always starts at 0
        // until setPercent is called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressCircle);
        mStartColor = a.getColor(R.styleable.MagicProgressCircle_mpc_start_color, 0xFF2FB46E);
        mEndColor = a.getColor(R.styleable.MagicProgressCircle_mpc_end_color, mStartColor);
        mTrackPaint.setColor(a.getColor(R.styleable.MagicProgressCircle_mpc_default_color, 0xFFE0E0E0));
        float stroke = a.getDimension(R.styleable.MagicProgressCircle_mpc_stroke_width, defaultStroke);
        a.recycle();
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setStartColor(int startColor) {
        mStartColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        mEndColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mTrackPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - stroke;
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mOval.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
        canvas.drawOval(mOval, mTrackPaint);
        if (mPercent > 0f) {
            SweepGradient gradient = new SweepGradient(cx, cy, new int[]{mStartColor, mEndColor}, new float[]{0f, mPercent});
            Matrix rotate = new Matrix();
            rotate.setRotate(-90f, cx, cy);
            gradient.setLocalMatrix(rotate);
            mProgressPaint.setShader(gradient);
            canvas.drawArc(mOval, -90f, 360f * mPercent, false, mProgressPaint);
        }
    }
}
