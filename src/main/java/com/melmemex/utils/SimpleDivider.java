/*
 * Adds a fixed gap before every list item except the first: on the left for a horizontal
 * LinearLayoutManager, on top otherwise.
 */
package com.melmemex.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty space of the given pixels between the items of a vertical or horizontal list.
 */
public class SimpleDivider extends RecyclerView.ItemDecoration {
    private final int space;

    public SimpleDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Skips position 0 and NO_POSITION (-1), so with space 8 every later item starts 8 px
        // after the one before.
        if (parent.getChildAdapterPosition(view) <= 0) return;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager, or a vertical one, gets the gap on top.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = space;
        } else {
            outRect.top = space;
        }
    }
}
