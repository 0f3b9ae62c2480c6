/*
 * Lets a flag decide touch routing: onInterceptTouchEvent returns shouldIntercept, and returning
 * true sends the gesture to this layout's own onTouchEvent instead of its children. The flag
 * starts true, so children get no touches until setShouldIntercept(false) is called.
 */
package com.melmemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 拦截 触摸事件的LinearLayout
 */

public class InterceptLinearLayout extends LinearLayout {
    private boolean shouldIntercept = true;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldIntercept;
    }
}
