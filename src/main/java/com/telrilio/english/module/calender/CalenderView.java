/*
 * Draws a month as a 6-row by 7-column grid and reports taps on its cells. Days come from
 * setCalendarDays as a SparseArray keyed by cell index (row * 7 + column); onDraw walks all 42
 * cells, drawing each present day's number, a fixed label for the current day, and an outlined box
 * with a badge for days in the check-in list. A tap is read in two steps: onDown stores the touch
 * point, and onSingleTapUp turns it into a cell index and forwards enabled days to the listener.
 * setCheckInCalendarDays and setCurrentDay do not trigger a redraw, so their changes show on the
 * next draw.
 */
package com.telrilio.english.module.calender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telrilio.english.R;
import com.jiongbull.jlog.JLog;
import com.melmemex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CalenderView extends View {
    private int textSize_normal = 0;

    private OnDayClickListener onDayClickListener;
    private Paint paint;
    private GestureDetector gestureDetector;
    /**
     * Keys are cell indexes 0 to 41; a missing key leaves that cell blank and makes taps on it do
     * nothing.
     */
    private SparseArray<CalendarDay> sparseArray;
    private CalendarDay currentDay;
    private float horizontalSpace = 0;
    private float verticalSpace = 0;
    private List<CalendarDay> checkInCalendarDays = new ArrayList<>();
    /**
     * Shared by all drawing methods: drawCalender sets it to the current cell, and drawToday and
     * drawCheckIn read it, so it must be set before they are called.
     */
    private RectF rect = new RectF();
    private float childWidth;
    private float childHeight;

    public CalenderView(Context context) {
        this(context, null);
    }

    public CalenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalenderView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Must be computed before initPaint, which copies it into the paint's text size.
        textSize_normal = DisplayUtil.dip2px(context, 14);
        initPaint();
        initGestureDetector(context);

        horizontalSpace = DisplayUtil.dip2px(getContext(), 6);
        verticalSpace = DisplayUtil.dip2px(getContext(), 2);

        // Each cell is a 31dp box plus the margin on both sides: 31 + 2 × 6 = 43dp wide and 31 + 2
        // × 2 = 35dp tall.
        childWidth = DisplayUtil.dip2px(getContext(), 31) + horizontalSpace * 2;
        childHeight = DisplayUtil.dip2px(getContext(), 31) + verticalSpace * 2;

    }

    /**
     * Only the reference is replaced and no redraw is requested; days are matched with contains,
     * so CalendarDay.equals decides a match.
     */
    public void setCheckInCalendarDays(List<CalendarDay> checkInCalendarDays) {
        this.checkInCalendarDays = checkInCalendarDays;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
        paint.setTextSize(textSize_normal);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Position of the last down event, kept because onSingleTapUp computes the cell from
            // these and not from its own event.
            private float x;
            private float y;

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Worked example with cells 86px wide and 70px tall: a tap at x = 100, y = 80
                // gives row 1 and column 1, so index 1 × 7 + 1 = 8.
                int position = (int) (y / childHeight) * 7 + (int) (x / childWidth);
                if (onDayClickListener != null && sparseArray != null) {
                    CalendarDay day = sparseArray.get(position);
                    // Disabled days are still drawn but are never passed to the listener.
                    if (day != null && day.isEnable()) {
                        onDayClickListener.onDayClick(day);
                    }
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                x = e.getX();
                y = e.getY();
                // Returning true here is what lets the GestureDetector go on to report
                // onSingleTapUp for this touch.
                return true;
            }

        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCalender(canvas);

    }

    public void setCalendarDays(SparseArray<CalendarDay> sparseArray) {
        this.sparseArray = sparseArray;
        // Layout is requested along with the redraw so that new data is also remeasured.
        requestLayout();
        invalidate();
    }

    public void setCurrentDay(CalendarDay currentDay) {

        this.currentDay = currentDay;
    }

    private void drawCalender(Canvas canvas) {

        // Always visits all 42 cells, six rows of seven, whatever month is shown.
        for (int i = 0; i < 6; i++) {

            for (int j = 0; j < 7; j++) {

                if (sparseArray != null) {

                    // Cell bounds come from grid position; column 2 of row 1 spans 2 × childWidth
                    // to 3 × childWidth horizontally and childHeight to 2 × childHeight
                    // vertically.
                    rect.set(j * childWidth, i * childHeight, (j + 1) * childWidth, (i + 1) * childHeight);

                    CalendarDay day = sparseArray.get(i * 7 + j);


                    if (day != null) {

                        // The current day is handed to drawToday, which draws its own check-in
                        // box, so the branch below handles only the other days.
                        if (day.equals(currentDay)) {

                            drawToday(canvas, day);
                        } else {
                            if (checkInCalendarDays != null && checkInCalendarDays.contains(day)) {

                                // drawCheckIn leaves the paint in stroke style, which is why the
                                // color and fill style are set again before the text.
                                drawCheckIn(canvas);
                                paint.setColor(Color.parseColor("#00CB9A"));
                            } else {
                                paint.setColor(Color.parseColor("#33373F"));
                            }

                            paint.setStyle(Paint.Style.FILL);

                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            // Centers the text vertically: top is negative and bottom positive, so
                            // with top = -30 and bottom = 8 the baseline is centerY + 15 - 4 =
                            // centerY + 11.
                            int baseline = (int) (rect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
                            canvas.drawText(String.valueOf(day.getDay()), rect.centerX(), baseline, paint);
                        }
                    }
                }
            }

        }
    }


    private void drawToday(Canvas canvas, CalendarDay day) {


        // The current day gets the same outline and badge as other checked-in days.
        if (checkInCalendarDays != null && checkInCalendarDays.contains(day)) {

            drawCheckIn(canvas);
        }


        paint.setColor(Color.parseColor("#00CB9A"));
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int baseline = (int) (rect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        // The fixed label is drawn in place of the day number and in the check-in color.
        canvas.drawText("今", rect.centerX(), baseline, paint);

    }

    private void drawCheckIn(Canvas canvas) {

        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#00CB9A"));
        // The outline is inset by the margins so that it traces the 31dp box inside the cell.
        canvas.drawRect(rect.left + horizontalSpace, rect.top + verticalSpace, rect.right - horizontalSpace, rect.bottom - verticalSpace, paint);

        Bitmap mapBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_calender_check_in);

        // Places the badge in the top-right corner inside the outline: its right edge meets the
        // inset right side and its top meets the inset top.
        canvas.drawBitmap(mapBitmap,rect.right - horizontalSpace - mapBitmap.getWidth(),rect.top + verticalSpace,paint);



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        JLog.e("onMeasure", DisplayUtil.px2dip(getContext(), childWidth * 6) + "");

        // Ignores the parent's measure specs and sets a fixed size: seven cells wide and six times
        // childWidth tall.
        setMeasuredDimension((int) (childWidth * 7), (int) (childWidth * 6));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch goes through the gesture detector, and its result decides whether the event
        // is consumed.
        return gestureDetector.onTouchEvent(event);

    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /**
     * Called only for days that exist in the grid and report isEnable as true.
     */
    public interface OnDayClickListener {
        void onDayClick(CalendarDay day);

    }


}
