/*
 * Gives each row of a RecyclerView its gaps along the scroll direction. getItemOffsets works out a
 * leading and a trailing gap from the row's adapter position. It puts them on the left and right
 * for a horizontal LinearLayoutManager, and on the top and bottom otherwise. The three sizes are
 * fixed when the decoration is constructed.
 */
package com.telrilio.english.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list: space between two items, headSpace before the first item and
 * footSpace after the last one, along the list's orientation.
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {

  private final int space;
  private final int headSpace;
  private final int footSpace;

  public BaseItemDecoration(int space) {
    this(space, 0, 0);
  }

  public BaseItemDecoration(int space, int headSpace, int footSpace) {
    this.space = space;
    this.headSpace = headSpace;
    this.footSpace = footSpace;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Views that are being removed or are not yet bound have no adapter position, so they get no
    // offsets.
    int position = parent.getChildAdapterPosition(view);
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    int count = state.getItemCount();
    // Example with space 8, headSpace 16, footSpace 24 and 3 items: position 0 gets 16 before and
    // 8 after, position 1 gets 0 and 8, and position 2 gets 0 and 24. A single item gets 16 and
    // 24. The gap between two rows is therefore only ever added after a row, never on both sides.
    int before = position == 0 ? headSpace : 0;
    int after = position == count - 1 ? footSpace : space;
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    // Any layout manager that is not a LinearLayoutManager is laid out as vertical.
    // GridLayoutManager extends LinearLayoutManager, so it counts as linear.
    boolean horizontal = manager instanceof LinearLayoutManager
        && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    if (horizontal) {
      outRect.set(before, 0, after, 0);
    } else {
      outRect.set(0, before, 0, after);
    }
  }
}
