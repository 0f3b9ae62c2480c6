// Stand-in of CircleImageView (de.hdodenhof.circleimageview, the app's variant with setBorderColors): an image cropped to a circle, with a one- or two-colour (gradient) border.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrilio.english.R;

public class CircleImageView extends AppCompatImageView {

    private int mBorderWidth;
    private int mBorderStartColor;
    private int mBorderEndColor;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        mBorderStartColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        mBorderEndColor = mBorderStartColor;
        a.recycle();
        // Only the constructor sets CENTER_CROP here, and setScaleType is not overridden, so a
        // later call may set any scale type; hdodenhof's CircleImageView throws
        // IllegalArgumentException for any scale type other than CENTER_CROP.
        super.setScaleType(ScaleType.CENTER_CROP);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /** Border from startColor at the top to endColor at the bottom (one colour when both are equal). */
    public void setBorderColors(int startColor, int endColor) {
        mBorderStartColor = startColor;
        mBorderEndColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float outerRadius = Math.min(width, height) / 2f;
        if (outerRadius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float imageRadius = Math.max(0f, outerRadius - mBorderWidth);

        // the image, with everything outside the inner circle cut away
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        mMaskPath.reset();
        mMaskPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(layer);

        if (mBorderWidth > 0) {
            float ringRadius = outerRadius - mBorderWidth / 2f;
            mBorderPaint.setStrokeWidth(mBorderWidth);
            if (mBorderStartColor == mBorderEndColor) {
                mBorderPaint.setShader(null);
                mBorderPaint.setColor(mBorderStartColor);
            } else {
                mBorderPaint.setShader(new LinearGradient(cx, cy - outerRadius, cx, cy + outerRadius,
                        mBorderStartColor, mBorderEndColor, Shader.TileMode.CLAMP));
            }
            canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
        }
    }
}
