/*
 * Extends the SeekBar to draw two cut markers at pixel positions and let the user drag them.
 * Callers place markers by progress through cutPointA and cutPointB, which convert with
 * progressToPosition and redraw. A drag that ends on ACTION_UP converts the marker back with
 * positionToProgress and reports it through OnCutCallback, with -1 for the side that did not move.
 * clearAB sets both positions back to -1, and releaseCutAB recycles the marker bitmaps that onDraw
 * draws.
 */
package com.telrilio.english.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.telrilio.english.R;

public class CutSeekbar extends AppCompatSeekBar {
    private static final String TAG = CutSeekbar.class.getSimpleName();
    Bitmap cutA;
    Bitmap cutB;
    int thumbHeight;
    /**
     * x coordinates in view pixels; -1 means no marker.
     */
    float pointA = -1;
    float pointB = -1;
    private Paint mPaint;

    /**
     * Set on ACTION_DOWN when the press lands on a marker and cleared on ACTION_UP; a single down
     * sets at most one of the two, because that branch picks one side.
     */
    private boolean mIsDragA = false;
    private boolean mIsDragB = false;
    private float mTouchDownX;
    private int mScaledTouchSlop;

    public CutSeekbar(Context context) {
        super(context);
        init(context);
    }

    public CutSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CutSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cutA = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_cult_a);
        cutB = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_cult_b);
        thumbHeight = getThumb().getIntrinsicHeight() / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The A bitmap is drawn with its right edge on pointA and its bottom on the vertical
        // centre, so it sits just left of and above the point.
        if (pointA >= 0 && pointA < getWidth()) {
            Log.d(TAG, "pointA = " + pointA);
            canvas.drawBitmap(cutA, pointA - cutA.getWidth(), getHeight() / 2 - cutA.getHeight(), mPaint);
        }

        // B is drawn only when it is not left of A, with its left edge on pointB, mirroring the A
        // marker.
        if (pointB > 0 && pointB >= pointA && pointB <= getWidth()) {
            Log.d(TAG, "pointB = " + pointB);
            canvas.drawBitmap(cutB, pointB, getHeight() / 2 - cutB.getHeight(), mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Marker handling starts only once pointA is above 0; with no A marker, or one at 0, every
        // event goes to the base SeekBar. Otherwise every event is consumed except an ACTION_UP
        // that ends no marker drag, so the base SeekBar does not see presses or moves while A is
        // set.
        if (pointA > 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "getProgressDrawable().getBounds().width() = " + getProgressDrawable().getBounds().width());
                    Log.d(TAG, "getWidth() = " + getWidth());

                    float touchX = Math.round(event.getX());

                    float distA = Math.abs(touchX - pointA);
                    float distB = Math.abs(touchX - pointB);

                    if (pointB > 0) {
                        // The nearer marker is chosen, then the press must fall within 40 pixels
                        // of that bitmap's horizontal centre; with pointA 300 and a 40-pixel-wide
                        // bitmap the centre is 280, so a press at 310 (distance 30) starts an A
                        // drag.
                        if (distA <= distB) { // 点击判断A
                            float distToThumbA = Math.abs(touchX - (pointA - cutA.getWidth() / 2));

                            if (distToThumbA < 40) {
                                mIsDragA = true;
                                mTouchDownX = event.getX();
                            }
                        } else { // 点击判断B
                            float distToThumbB = Math.abs(touchX - (pointB + cutB.getWidth() / 2));

                            if (distToThumbB < 40) {
                                mIsDragB = true;
                                mTouchDownX = event.getX();
                            }
                        }
                    } else {
                        // With no B marker, only A can be picked.
                        float distToThumbA = Math.abs(touchX - (pointA - cutA.getWidth() / 2));
                        if (distToThumbA < 40) {
                            mIsDragA = true;
                            mTouchDownX = event.getX();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    float moveX = event.getX();
                    // Moves within the system touch slop of the down point are ignored, so a tap
                    // does not nudge a marker.
                    if (Math.abs(moveX - mTouchDownX) > mScaledTouchSlop) {
                        // The progress drawable is taken as centred in the view; with width 1000
                        // and drawable width 900, the draggable span is 50 to 950, both ends
                        // excluded.
                        float leftPosition = (getWidth() - getProgressDrawable().getBounds().width()) / 2;

                        float rightPosition = leftPosition + getProgressDrawable().getBounds().width();

                        if (moveX > leftPosition && moveX < rightPosition) {

                            if (mIsDragA) {
                                // A stays strictly left of B when B exists, and B stays strictly
                                // right of A, so the pair never crosses.
                                if (pointB > 0 && moveX < pointB) {
                                    pointA = moveX;
                                    invalidate();
                                } else if (pointB <= 0) {
                                    pointA = moveX;
                                    invalidate();
                                }
                            } else if (mIsDragB && moveX > pointA) {
                                pointB = moveX;
                                invalidate();
                            }
                        }
                    }
                    // 滑动
                    break;

                case MotionEvent.ACTION_UP:
                    // Only the dragged side is reported, with -1 passed for the other side.
                    if (mIsDragA || mIsDragB) {
                        if (mIsDragA) {
                            if (mCallback != null) {
                                mCallback.onUpdateCut(positionToProgress(pointA), -1);
                            }
                            Log.d(TAG, "onUpdateCut A = " + positionToProgress(pointA));
                        }
                        if (mIsDragB) {
                            if (mCallback != null) {
                                mCallback.onUpdateCut(-1, positionToProgress(pointB));
                            }
                            Log.d(TAG, "onUpdateCut B = " + positionToProgress(pointB));
                        }
                        mIsDragA = false;
                        mIsDragB = false;
                    } else {
                        return super.onTouchEvent(event);
                    }
                    break;
            }

            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * The cast covers only the offset, and the rest is integer maths: with width 1000, drawable
     * width 900 and max 1000, position 500 gives (500 - 50) * 1000 / 900 = 500.
     */
    private int positionToProgress(float position) {
        Rect bounds = getProgressDrawable().getBounds();
        return (int) (position - (getWidth() - bounds.width()) / 2) * getMax() / bounds.width();
    }

    /**
     * Inverse of positionToProgress: progress 500 of max 1000 on a 900-wide drawable in a
     * 1000-wide view gives 900 * 500 / 1000 + 50 = 500. A max of 0 maps every progress to 0.
     */
    private float progressToPosition(int progress) {
        Rect bounds = getProgressDrawable().getBounds();

        if (getMax() == 0) {
            return 0;
        } else {
            return (bounds.width() * progress / getMax()) + (getWidth() - bounds.width()) / 2;
        }
    }

    /**
     * Stores the pixel position matching the progress, so a later resize does not move the marker
     * until this is called again.
     */
    public void cutPointA(int progressA) {
        Log.d(TAG, "progressA = " + progressA);
        pointA = progressToPosition(progressA);
        Log.d(TAG, "pointA = " + pointA);
        invalidate();
    }

    public void cutPointB(int progressB) {
        Log.d(TAG, "progressB = " + progressB);
        pointB = progressToPosition(progressB);
        Log.d(TAG, "pointB = " + pointB);
        invalidate();
    }

    public void clearAB() {
        pointA = -1;
        pointB = -1;
        invalidate();
    }

    private OnCutCallback mCallback;

    /**
     * Receives the new progress of a dragged marker on ACTION_UP, one side per call.
     */
    public interface OnCutCallback {
        void onUpdateCut(int cutA, int cutB);
    }

    public void setCutCallback(OnCutCallback callback) {
        mCallback = callback;
    }

    /**
     * Both bitmaps are null afterwards, so onDraw must not run with a marker position still set.
     */
    public void releaseCutAB() {
        cutA.recycle();
        cutA = null;

        cutB.recycle();
        cutB = null;

    }
}
