// Stand-in of MaterialIntroView (co.mobiwise.materialintro): a one-time guide overlay that dims the screen around a target view and shows a hint, once per usage id.
package co.mobiwise.materialintro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS = "material_intro_preferences";
    private static final int MASK_COLOR = 0xB0000000;
    private static final long FADE_MILLIS = 300;

    private final Activity mActivity;
    private View mTarget;
    private Focus mFocus = Focus.MINIMUM;
    private FocusGravity mFocusGravity = FocusGravity.CENTER;
    private ShapeType mShape = ShapeType.CIRCLE;
    private long mDelayMillis;
    private boolean mDotAnimation;
    private boolean mFadeAnimation;
    private boolean mPerformClick;
    private boolean mDismissOnTouch;
    private String mUsageId;

    private final LinearLayout mInfoCard;
    private final ImageView mIcon;
    private final TextView mInfoText;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mFocusPadding;
    private final int mMargin;
    private ValueAnimator mDotAnimator;
    private float mDotFraction = 1f;
    private boolean mDismissed;

    private MaterialIntroView(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        setClickable(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mFocusPadding = dp(10);
        mMargin = dp(16);
        mMaskPaint.setColor(MASK_COLOR);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mDotPaint.setColor(Color.WHITE);

        mInfoCard = new LinearLayout(activity);
        mInfoCard.setOrientation(LinearLayout.HORIZONTAL);
        mInfoCard.setGravity(Gravity.CENTER_VERTICAL);
        mInfoCard.setPadding(mMargin, mMargin, mMargin, mMargin);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        mInfoCard.setBackground(background);
        mIcon = new ImageView(activity);
        mIcon.setVisibility(GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        iconParams.rightMargin = dp(12);
        mInfoCard.addView(mIcon, iconParams);
        mInfoText = new TextView(activity);
        mInfoText.setTextColor(Color.BLACK);
        mInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mInfoCard.addView(mInfoText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(mInfoCard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean alreadyShown() {
        return mUsageId != null && prefs(mActivity).getBoolean(mUsageId, false);
    }

    private void show() {
        if (alreadyShown()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing() || alreadyShown()) {
                    return;
                }
                ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
                decor.addView(MaterialIntroView.this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mFadeAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(FADE_MILLIS).setListener(null).start();
                }
                if (mDotAnimation) {
                    mDotAnimator = ValueAnimator.ofFloat(0.5f, 1f);
                    mDotAnimator.setDuration(1000);
                    mDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    mDotAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    mDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mDotFraction = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    mDotAnimator.start();
                }
            }
        }, mDelayMillis);
    }

    private void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mUsageId != null) {
            prefs(mActivity).edit().putBoolean(mUsageId, true).apply();
        }
        if (mDotAnimator != null) {
            mDotAnimator.cancel();
        }
        if (mFadeAnimation) {
            animate().alpha(0f).setDuration(FADE_MILLIS).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeSelf();
                }
            }).start();
        } else {
            removeSelf();
        }
    }

    private void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** The target's bounds in this view's coordinates. */
    private Rect targetRect() {
        if (mTarget == null) {
            return null;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(self);
        int left = target[0] - self[0];
        int top = target[1] - self[1];
        return new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());
    }

    private float focusRadius(Rect rect) {
        // Focus.MINIMUM: a circle around the target's smaller side
        return Math.min(rect.width(), rect.height()) / 2f + mFocusPadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int cardHeight = mInfoCard.getMeasuredHeight();
        int cardTop = (height - cardHeight) / 2;
        Rect rect = targetRect();
        if (rect != null) {
            float radius = focusRadius(rect);
            if (rect.centerY() < height / 2) {
                cardTop = (int) (rect.centerY() + radius) + mMargin;
            } else {
                cardTop = (int) (rect.centerY() - radius) - mMargin - cardHeight;
            }
            cardTop = Math.max(0, Math.min(cardTop, height - cardHeight));
        }
        int cardWidth = Math.min(mInfoCard.getMeasuredWidth(), width - 2 * mMargin);
        int cardLeft = (width - cardWidth) / 2;
        mInfoCard.layout(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cardWidth = Math.max(0, getMeasuredWidth() - 2 * mMargin);
        mInfoCard.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        Rect rect = targetRect();
        if (rect != null) {
            float radius = focusRadius(rect);
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, mClearPaint);
            if (mDotAnimation) {
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), dp(8) * mDotFraction, mDotPaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = targetRect();
            boolean inFocus = false;
            if (rect != null) {
                float dx = event.getX() - rect.exactCenterX();
                float dy = event.getY() - rect.exactCenterY();
                float radius = focusRadius(rect);
                inFocus = dx * dx + dy * dy <= radius * radius;
            }
            if (inFocus && mPerformClick) {
                dismiss();
                mTarget.performClick();
            } else if (mDismissOnTouch) {
                dismiss();
            }
        }
        return true;
    }

    public static class Builder {

        private final MaterialIntroView mView;

        public Builder(Activity activity) {
            mView = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) {
            mView.mDotAnimation = enable;
            return this;
        }

        /**
         * This stub only stores the gravity and nothing reads it, so the focus always sits on the
         * target's centre; the library uses LEFT and RIGHT gravities to move the focus toward that
         * side of the target.
         */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            mView.mFocusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focus) {
            mView.mFocus = focus;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            mView.mDelayMillis = delayMillis;
            return this;
        }

        public Builder setImageViewIcon(int drawableRes) {
            mView.mIcon.setImageResource(drawableRes);
            mView.mIcon.setVisibility(VISIBLE);
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            mView.mFadeAnimation = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            mView.mPerformClick = performClick;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            mView.mInfoText.setText(infoText);
            return this;
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        /**
         * This stub only stores the shape and always clears a circle; the library draws a
         * rectangular focus for ShapeType.RECTANGLE.
         */
        public Builder setShape(ShapeType shape) {
            mView.mShape = shape;
            return this;
        }

        public Builder setUsageId(String usageId) {
            mView.mUsageId = usageId;
            return this;
        }

        /** Shows the guide after the delay unless the one with this usage id was seen before. */
        public MaterialIntroView show() {
            mView.show();
            return mView;
        }
    }
}
