/*
 * Draws a centered horizontal row of white circular dots, one for each of count pages, and keeps
 * the dot of the pager's current page fully opaque while the rest are dimmed. setViewPager
 * rebuilds the dots and registers a page-change listener that calls select on each page selection.
 * The listener field remembers that registration, so a later setViewPager call can detach it from
 * the previous pager first. No dots exist until setViewPager has been called.
 */
package com.melmemex.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page; the dot of the current page (position % count, so looping pagers
 * work too) is opaque.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * The listener added by the latest setViewPager call, kept so the next call can remove it from
     * the old pager.
     */
    private ViewPager.OnPageChangeListener listener;
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager, final int count) {
        // Without this removal, the previous pager would keep calling select on this indicator
        // with its own, older count.
        if (viewPager != null && listener != null) viewPager.removeOnPageChangeListener(listener);
        viewPager = pager;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // A 6dp diameter in pixels, truncated: density 2.75 gives 16.5, so 16 px, with 8 px
        // margins on each side.
        int size = (int) (6 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFFFFFFFF);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            addView(dot, params);
        }
        listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position, count);
            }
        };
        pager.addOnPageChangeListener(listener);
        // Marks the current page right away, because onPageSelected fires only on later page
        // changes.
        select(pager.getCurrentItem(), count);
    }

    private void select(int position, int count) {
        // Guards the modulo against division by zero; a zero count has also produced no dots.
        if (count <= 0) return;
        // A looping pager at position 7 with count 3 selects dot 1. A negative position gives a
        // negative remainder, so no dot is made opaque.
        int selected = position % count;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == selected ? 1f : 0.4f);
        }
    }
}
