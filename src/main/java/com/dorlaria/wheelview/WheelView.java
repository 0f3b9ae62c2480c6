/*
 * The adapter supplies row views, which buildItems stacks into a private LinearLayout; that layout
 * is rebuilt on every measure and draw. onDraw shifts the layout so the current row sits in the
 * middle, and then moves it by scrollingOffset. Drags in onTouchEvent and fling frames in
 * computeScroll both pass pixel deltas to moveItems. moveItems turns each whole row of movement
 * into a change of currentItem and keeps the remainder in scrollingOffset. justify then snaps to a
 * row and reports the end of the scroll. itemHeight comes from the first measured current row and
 * is reset whenever the adapter is replaced.
 */
package com.dorlaria.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.dorlaria.wheelview.adapters.AbstractWheelTextAdapter;
import com.dorlaria.wheelview.adapters.BaseWheelAdapter;
import com.dorlaria.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item sits in the middle with visibleItems rows shown around it.
 * Dragging and flinging move it; when the wheel stops, the nearest item snaps to the middle.
 * Every change of the current item, by the user or by setCurrentItem, is reported to the
 * changing listeners; the start and end of a user scroll go to the scrolling listeners.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    /**
     * Used for flings only; a drag moves the rows directly from touch deltas.
     */
    private final OverScroller scroller;
    private final int minFlingVelocity, maxFlingVelocity;
    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem;
    /**
     * Measured from the current row the first time rows are built, and 0 until then; while it is 0
     * the wheel neither draws nor handles touches.
     */
    private int itemHeight;
    /** Pixels the items are moved down from their rest position (less than one item). */
    private int scrollingOffset;
    /**
     * Never attached as a child of this view; onDraw draws it straight onto this view's canvas.
     */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the layout's first child; it can be negative, and such rows are empty
     * placeholders.
     */
    private int firstItem;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Last scroller y read by computeScroll; a fling starts at 0, so the difference is the pixels
     * moved since the previous frame.
     */
    private int lastScrollerY;
    /**
     * Set from the first drag or fling until justify, so each scroll reports its start and its
     * finish once.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Clamps currentItem into the new range, or to 0 when the range is empty, without telling
        // the changing listeners; itemHeight is reset so that rows of the new adapter are measured
        // again.
        int count = itemsCount();
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        scrollingOffset = 0;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once; an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        // Setting the current index again still clears scrollingOffset and redraws, but reports
        // nothing.
        if (index < 0 || index >= itemsCount()) return;
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy, so a listener may add or remove listeners during its callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Lays out the rows from one above to one below the visible ones. */
    private void buildItems(int width) {
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            ((AbstractWheelTextAdapter) viewAdapter).setCurrentItem(currentItem);
        } else if (viewAdapter instanceof BaseWheelAdapter) {
            ((BaseWheelAdapter<?, ?>) viewAdapter).setCurrentItem(currentItem);
        }
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        // Example: visibleItems 5 gives half 3, so with currentItem 10 rows 7 to 13 are built: the
        // five visible rows plus one spare row above and one below.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = firstItem; i <= currentItem + half; i++) {
            View view = null;
            if (i >= 0 && i < itemsCount()) view = viewAdapter.getItem(i, null, itemsLayout);
            // Out-of-range indexes, or rows the adapter returns as null, get the adapter's empty
            // item, or a blank View when that is also null.
            if (view == null) view = viewAdapter.getEmptyItem(null, itemsLayout);
            if (view == null) view = new View(getContext());
            // A reused view may still have a parent, and addView refuses such a view, so it is
            // detached first.
            if (view.getParent() != null) ((LinearLayout) view.getParent()).removeView(view);
            if (view.getLayoutParams() == null) {
                // Rows without params fill the width and, once itemHeight is known, take that
                // height.
                itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight > 0 ? itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                itemsLayout.addView(view);
            }
        }
        // Exact width and unbounded height, so each row reports its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemHeight == 0) {
            int current = currentItem - firstItem;
            if (current < itemsLayout.getChildCount()) itemHeight = itemsLayout.getChildAt(current).getMeasuredHeight();
        }
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (viewAdapter != null && itemsCount() > 0) buildItems(width);
        // Without an exact height the view asks for visibleItems rows; when there are no items,
        // itemHeight stays 0 and so does the requested height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || itemsCount() == 0) return;
        buildItems(getWidth());
        if (itemHeight == 0) return;
        // Example: a height of 250 with itemHeight 50 puts the middle row's top at 100.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Moves child currentItem - firstItem onto centerTop, then down by scrollingOffset; with
        // half 3 and itemHeight 50 the shift is 100 - 150 + offset.
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through until rows have been measured.
        if (!isEnabled() || viewAdapter == null || itemHeight == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling at once; the offset the fling left stays in place
                // for the next drag or release.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Keeps parent scrolling views from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncates to whole pixels; lastTouchY moves only when a pixel has passed, so
                // slow movement adds up instead of being lost.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    lastTouchY = event.getY();
                    moveItems(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    startScrolling();
                    lastScrollerY = 0;
                    // The bounds are half of int in each direction; stuckAtEnd, not these bounds,
                    // stops a fling at the first or last item.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        int y = scroller.getCurrY();
        int delta = y - lastScrollerY;
        lastScrollerY = y;
        if (delta != 0) moveItems(delta);
        // Ends the fling once it is finished or once it pushes past an end, where moveItems could
        // only clamp.
        if (scroller.isFinished() || stuckAtEnd(delta)) {
            scroller.forceFinished(true);
            justify();
        } else {
            postInvalidateOnAnimation();
        }
    }

    private boolean stuckAtEnd(int delta) {
        // A positive delta moves the rows down, toward index 0.
        return (delta > 0 && currentItem == 0) || (delta < 0 && currentItem == itemsCount() - 1);
    }

    /** Moves the items by delta pixels, changing the current item each time a row passes. */
    private void moveItems(int delta) {
        scrollingOffset += delta;
        int count = itemsCount();
        // Division truncates toward zero. Example with itemHeight 50: currentItem 4, offset 20 and
        // delta 70 give offset 90, one row, target 3 and offset 40. An offset of -60 gives target
        // 5 and offset -10.
        int items = scrollingOffset / itemHeight;
        int target = currentItem - items;
        // At an end the index clamps, and the leftover pixels stay in the offset to be capped
        // below.
        if (target < 0) {
            items = currentItem;
            target = 0;
        } else if (target >= count) {
            items = currentItem - (count - 1);
            target = count - 1;
        }
        scrollingOffset -= items * itemHeight;
        // at either end the wheel gives at most half a row
        if (target == 0) scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
        if (target == count - 1) scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /** Snaps the nearest item to the middle and ends the scroll. */
    private void justify() {
        // Example with itemHeight 50: an offset of 30 moves 20 more, so one whole row passes and
        // currentItem drops by 1; an offset of 25 or less keeps the current item.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            moveItems(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
        }
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Reports the start only once per scroll, however many moves follow.
     */
    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }
}
