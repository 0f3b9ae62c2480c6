/*
 * Extends the material BottomSheetBehavior with one flag that gates its drag paths: touch
 * interception, touch handling, and the nested-scroll start, pre-scroll, stop and pre-fling
 * callbacks. While the flag is false, each of these returns false or does nothing.
 * CoordinatorLayout then leaves those events to the sheet's children, and the sheet does not
 * follow the finger. Code that sets the state directly still moves the sheet, because setState is
 * not overridden.
 */
package com.telrilio.english.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A BottomSheetBehavior (set from XML with app:layout_behavior) whose dragging can be switched off.
 * While swiping is off, touches and nested scrolls no longer move the sheet.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

  /**
   * Starts as true, so the sheet behaves like the stock behavior until setSwipeEnabled(false) is
   * called.
   */
  private boolean swipeEnabled = true;

  public LockableBottomSheetBehavior() {
    super();
  }

  public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Only stores the flag; each override reads it again on every callback.
   */
  public void setSwipeEnabled(boolean swipeEnabled) {
    this.swipeEnabled = swipeEnabled;
  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
    // Short-circuit: while swiping is off, the base behavior never sees the event, so it cannot
    // begin a drag from it.
    return swipeEnabled && super.onInterceptTouchEvent(parent, child, event);
  }

  @Override
  public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
    return swipeEnabled && super.onTouchEvent(parent, child, event);
  }

  @Override
  public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
    // Returning false declines the nested scroll, so CoordinatorLayout does not route that
    // scroll's later nested callbacks to this behavior.
    return swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
  }

  @Override
  public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
    // While locked, consumed is left untouched, so the scrolling child keeps all of dy.
    if (swipeEnabled) {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
  }

  @Override
  public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View target, int type) {
    // Skipped while locked, so the base behavior does not act on the end of a nested scroll it
    // never followed.
    if (swipeEnabled) {
      super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
  }

  @Override
  public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View target, float velocityX, float velocityY) {
    return swipeEnabled && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
  }
}
